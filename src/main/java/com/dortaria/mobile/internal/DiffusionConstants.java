package com.dortaria.mobile.internal;

/**
 * Declares all public constants used across Diffusion API and client
 */
public abstract class DiffusionConstants {
    /**
     * HTTP request types.
     */
    public static final byte HTTP_CONNECT = (byte) 0x00;

    /**
     * HTTP request types.
     */
    public static final byte HTTP_POLL = (byte) 0x01;

    /**
     * HTTP request types.
     */
    public static final byte HTTP_SEND_MESSAGE = (byte) 0x02;

    /**
     * Client type identifiers.
     */
    public static final byte J2ME_CLIENT_TYPE = (byte) 0x1a;

    /**
     * Client type identifiers.
     */
    public static final byte BLACKBERRY_CLIENT_TYPE = (byte) 0x1c;

    /**
     * Client type identifiers.
     */
    public static final byte ANDROID_CLIENT_TYPE = (byte) 0x1b;

    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte FIELD_DELIM = (byte) 0x02;

    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte RECORD_DELIM = (byte) 0x01;

    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte MESSAGE_DELIM = (byte) 0x08;

    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte LIST_DELIMITER = (byte) 0x06; // Ascii
    // acknowledgement.
    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte FIELD_MU = (byte) 0x05; // Ascii enquire.
    /**
     * Tokens for separating various aspects of diffusion messages.
     */
    public static final byte RECORD_MU = (byte) 0x04; // Ascii EOT.
    /**
     * Message type values.
     */
    public static final byte PING_SERVER_VALUE = (byte) 0x18;
    /**
     * Message type values.
     */
    public static final byte PING_CLIENT_VALUE = (byte) 0x19;
    /**
     * Message type values.
     */
    public static final byte PING_RESPONSE_VALUE = (byte) 0x19;
    /**
     * Message type values.
     */
    public static final byte SEND_CREDENTIALS_VALUE = (byte) 0x1A;
    /**
     * Message type values.
     */
    public static final byte SERVER_REJECTED_CREDENTIALS_VALUE = (byte) 0x1B;
    /**
     * Message type values.
     */
    public static final byte ABORT_MESSAGE_VALUE = (byte) 0x1c;
    /**
     * Message type values.
     */
    public static final byte CLOSE_MESSAGE_VALUE = (byte) 0x1d;
    /**
     * Message type values.
     */
    public static final byte ACK_TOPIC_LOAD_VALUE = (byte) 0x1e;
    /**
     * Message type values.
     */
    public static final byte ACK_DELTA_VALUE = (byte) 0x1f;
    /**
     * Message type values.
     */
    public static final byte ACK_RESPONSE_VALUE = (byte) 0x20;
    /**
     * Message type values.
     */
    public static final byte TOPIC_LOAD_FRAGMENT_VALUE = (byte) 0x54;
    /**
     * Message type values.
     */
    public static final byte DELTA_FRAGMENT_VALUE = (byte) 0x55;
    /**
     * Message type values.
     */
    public static final byte TOPIC_LOAD_ACK_FRAGMENT_VALUE = (byte) 0x5e;
    /**
     * Message type values.
     */
    public static final byte DELTA_ACK_FRAGMENT_VALUE = (byte) 0x5f;
    /**
     * Message type values.
     */
    public static final byte TOPIC_LOAD_VALUE = (byte) 0x14;
    /**
     * Message type values.
     */
    public static final byte DELTA_VALUE = (byte) 0x15;
    /**
     * Message type values.
     */
    public static final byte SUBSCRIBE_VALUE = (byte) 0x16;
    /**
     * Message type values.
     */
    public static final byte UNSUBSCRIBE_VALUE = (byte) 0x17;
    /**
     * Message type values.
     */
    public static final byte FRAGMENT_SEQUENCE_CANCEL_VALUE = (byte) 0x30;
    /**
     * Message type values.
     */
    public static final byte FETCH_REQUEST_VALUE = (byte) 0x21;
    /**
     * Message type values.
     */
    public static final byte FETCH_RESPONSE_VALUE = (byte) 0x22;
    /**
     * Message type values.
     */
    public static final byte FETCH_RESPONSE_FRAGMENT_VALUE = (byte) 0x62;
    /**
     * Message type values.
     */
    public static final byte COMMAND_LOAD_VALUE = (byte) 0x28;
    /**
     * Message type values.
     */
    public static final byte COMMAND_NOTIFICATION_VALUE = (byte) 0x29;
    /**
     * Mask marking fragmented message types.
     */
    public static final byte FRAGMENTED_MASK = (byte) 0x40;
    /**
     * Protocol byte sent at the start of a connection.
     */
    public static final byte PROTOCOL_BYTE_VALUE = (byte) 0x23;
    /**
     * Encoding values.
     */
    public static final byte BASE64_ENCODING = (byte) 0x13;
    /**
     * Encoding values.
     */
    public static final byte COMPRESSED_ENCODING = (byte) 0x12;
    /**
     * Encoding values.
     */
    public static final byte ENCRYPTED_ENCODING = (byte) 0x11;
    /**
     * Encoding values.
     */
    public static final byte NONE_ENCODING = 0x00;
    /**
     * Connection response codes.
     */
    public static final byte RESPONSE_OK_VALUE = (byte) 0x64;
    /**
     * Connection response codes.
     */
    public static final byte RESPONSE_OK_RECONNECTED = (byte) 'i';

    /**
     * Connection response codes.
     */
    public static final byte RESPONSE_ABORT_VALUE = (byte) 0x6f;
    /**
     * Connection response codes.
     */
    public static final byte RESPONSE_ERROR = (byte) 0x7f;
    /**
     * Message type values.
     */
    public static final byte TOPIC_STATUS_NOTIFICATION_VALUE = (byte) 0x23;
    /**
     * Message type values.
     */
    public static final byte COMMAND_VALUE = (byte) 0x24;
    /**
     * Protocol version of this client.
     */
    public static final byte CLIENT_PROTOCOL_VERSION = (byte) 0x04;

    /**
     * Strings reflect the paged message categories.
     */
    public static final String SERVICE_CATEGORY = "0";
    /**
     * Strings reflect the paged message categories.
     */
    public static final String PAGED_CATEGORY = "1";
    /**
     * Strings reflect the paged message categories.
     */
    public static final String REMOTE_CATEGORY = "2";
    /**
     * Strings reflect the paged message categories.
     */
    public static final String NOTIFY_CATEGORY = "3";
    /**
     * Identify the paged values associated with the paged message
     * categories.
     */
    public static final String PAGED_STRING = "PS";
    /**
     * Identify the paged values associated with the paged message
     * categories.
     */
    public static final String PAGED_RECORD = "PR";

    // INSTRUCTIONS
    /**
     * Instructions
     */
    public static final String OPEN_COMMAND = "O";
    /**
     * Instructions
     */
    public static final String CLOSE_COMMAND = "C";
    /**
     * Encoding
     */
    public static final String UTF8 = "UTF-8";
}
