/*
 * Rebuilds one message from the fragments that share a correlation id. The constructor reads the
 * first fragment, taking the topic, the optional ack id, the correlation id, an "n/total" fragment
 * header and the total size from fixed header positions, and keeps any further headers as user
 * headers. Each later fragment goes through processFragment, which checks it against the sequence
 * and stores its payload by fragment number. Once isFull is true, toMessage joins the payloads in
 * order into a MessageImpl of the matching whole-message type, with the ack id, if any, placed
 * before the user headers.
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.enums.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class FragmentSequence {

  /** Number of fixed headers in the first fragment (one more with an ack id), followed by any user headers. */
  private static final int FRAG_HEADER_COUNT = 4;

  private String topic;
  private String correlationID;
  /**
   * Set by the first fragment and overwritten by every later ACK fragment, so the last one
   * received wins. It stays null for non-ACK types, and then toMessage adds no header.
   */
  private String ackIDFragment;
  /**
   * Parsed from the fixed header after the fragment header and only read back through
   * getTotalSize.
   */
  private int totalSize;
  private MessageType messageType;
  /**
   * Stays null when the first fragment carries only the fixed headers; toMessage passes that null
   * on unless an ack id is present.
   */
  private String[] userHeaders = null;
  /** Received fragments, keyed by fragment number (1 based). */
  private Hashtable fragments;
  /**
   * Parsed from the part after "/" in the first fragment's fragment header. The constructor
   * rejects values below 1.
   */
  private int totalFragments;

  /**
   * Stores the headers and payload of a single fragment.
   *
   */
  private static class Fragment {

    /** The payload content (message payload). */
    private final byte[] payload;

    /** The full set of headers (internal + user headers). */
    private final String[] headers;

    public Fragment(final String[] headers, final byte[] payload) {
      this.headers = headers;
      this.payload = payload;
    }

    /**
     * Fragment headers, includes internal and user headers.
     *
     * @return array of headers
     */
    public String[] getHeaders() {
      return headers;
    }

    /**
     * Fragment message content.
     *
     * @return byte array
     */
    public byte[] getPayload() {
      return payload;
    }

  }

  /**
   * Only fragment number 1 may start a sequence. Too few headers, a fragment header without "/",
   * another fragment number or a total below 1 raise APIException, and non-numeric text raises
   * NumberFormatException. Example: ["t", "c", "1/3", "900", "h"] gives topic t, correlation id c,
   * three fragments, total size 900 and user headers ["h"]; an ACK type instead expects ["t", "a",
   * "c", "1/3", "900", ...].
   */
  public FragmentSequence(final MessageType messageType, final String[] headers,
      final byte[] payload) throws APIException {
    // ACK fragments carry the ack id after the topic, which shifts the other headers by one
    final int ackHeaders = isACKFragmented(messageType) ? 1 : 0;
    if (headers.length < FRAG_HEADER_COUNT + ackHeaders) {
      throw new APIException("Unexpected number of headers " + headers.length);
    }
    this.messageType = messageType;
    this.topic = headers[0];
    if (ackHeaders > 0) {
      // store it for later inclusion in the coalesced message
      this.ackIDFragment = headers[1];
    }
    this.correlationID = headers[1 + ackHeaders];
    // split drops a leading "/", so "1/3" and "/1/3" both give ["1", "3"].
    String[] fragHdr = Utility.split(headers[2 + ackHeaders], "/");
    if (fragHdr.length < 2) {
      throw new APIException("Unexpected fragment header " + headers[2 + ackHeaders]);
    }
    this.totalFragments = Integer.parseInt(fragHdr[1], 10);
    final int fragNum = Integer.parseInt(fragHdr[0], 10);
    if (fragNum != 1) {
      throw new APIException("Unexpected fragment number " + fragNum);
    }
    if (totalFragments < 1) {
      throw new APIException("Unexpected number of fragments " + totalFragments);
    }
    totalSize = Integer.parseInt(headers[3 + ackHeaders], 10);
    // For example, six headers on an ACK fragment leave 6 - 4 - 1 = 1 user header.
    if (headers.length > FRAG_HEADER_COUNT + ackHeaders) {
      int userHeaderSize = headers.length - FRAG_HEADER_COUNT - ackHeaders;
      userHeaders = new String[userHeaderSize];
      System.arraycopy(headers, FRAG_HEADER_COUNT + ackHeaders, userHeaders, 0, userHeaderSize);
    }
    fragments = new Hashtable();
    fragments.put(new Integer(1), new Fragment(headers, payload));
  }

  /**
   * Lets MessageFactory look up an existing sequence before deciding whether to create or extend
   * one. The array must reach the chosen index.
   */
  public static String getCorrelationID(final String[] headers, final MessageType messageType) {
    // depending on ACK fragments are present we need to get the correlation-id from a different offset
    return isACKFragmented(messageType) ? headers[2] : headers[1];
  }

  /**
   * Processes an incoming message fragment.
   *
   * @param messageType the full message type
   * @param headers set of internal headers
   * @param payload fragment content
   * @return fragment sequence number (1 based)
   * @throws APIException on error
   */
  public int processFragment(final MessageType messageType, final String[] headers,
      final byte[] payload) throws APIException {
    // Later fragments hold topic, optional ack id, correlation id, then the fragment number, which
    // is parsed as a plain base-10 integer.
    int i = 0;
    final String topic = headers[i++];
    final String correlationID;
    if (isACKFragmented(messageType)) {
      // store it for later inclusion in the coalesced message
      this.ackIDFragment = headers[i++];
    }
    correlationID = headers[i++];
    final int fragmentNumber = Integer.parseInt(headers[i++]);

    if (!topic.equals(this.topic) || !correlationID.equals(this.correlationID)) {
      throw new APIException(
          "Unexpected topic \"" + topic + "\" or correlation-id \"" + correlationID + "\"");
    }
    // With totalFragments 3, only numbers 1 to 3 pass; 0 or 4 raise APIException before anything
    // is stored.
    if (fragmentNumber < 1 || fragmentNumber > totalFragments) {
      throw new APIException(
          "Unexpected fragment number " + fragmentNumber + ", maximum of " + totalFragments);
    }
    // A repeated number replaces the earlier entry, so duplicates never raise the count.
    fragments.put(new Integer(fragmentNumber), new Fragment(headers, payload));
    return fragmentNumber;
  }

  /**
   * Returns <code>true</code> if all expected fragments have been received.
   *
   * @return boolean
   */
  public boolean isFull() {
    // Keys are limited to 1..totalFragments and duplicates overwrite, so the size equals the total
    // only when every number is present.
    return fragments.size() == totalFragments;
  }

  public int getTotalSize() {
    return totalSize;
  }

  /**
   * Implodes the contents of this sequence into a single message.
   *
   * @return single message
   */
  public Message toMessage() {
    // Call this only after isFull is true: a missing number yields null and a NullPointerException
    // on write.
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      for (int i = 1; i <= totalFragments; i++) {
        bos.write(((Fragment) fragments.get(new Integer(i))).getPayload());
      }
    } catch (IOException ex) {
      // The write targets memory, but OutputStream.write declares IOException, so the exception is
      // rethrown unchecked.
      throw new RuntimeException(ex.getMessage());
    }
    final MessageType newMessageType = mapMessageType(messageType);
    // concat the user headers and the fragment ACK ID (if any) as the total user headers (array needs 1 more element)
    if(ackIDFragment != null) {
      final int headersLength = userHeaders == null ? 0 : userHeaders.length;
      final String[] newHeaders = new String[headersLength + 1];
      newHeaders[0] = ackIDFragment;
      if(userHeaders != null) {
        System.arraycopy(userHeaders, 0, newHeaders, 1, headersLength);
      }
      userHeaders = newHeaders;
    }
    return new MessageImpl(topic, newMessageType, userHeaders, bos.toByteArray());
  }

  /**
   * Convert a message fragment type to its corresponding message type.
   *
   * @param messageType fragment type
   * @return message type
   */
  private static MessageType mapMessageType(final MessageType messageType) {
    // Each of the five fragment types maps to its whole-message type. Any other type throws an
    // unchecked exception.
    MessageType type = null;

    if (messageType.equals(MessageType.TOPIC_LOAD_MESSAGE_FRAGMENT)) {
      type = MessageType.TOPIC_LOAD_MESSAGE;

    } else if (messageType.equals(MessageType.TOPIC_LOAD_MESSAGE_ACK_FRAGMENT)) {
      type = MessageType.TOPIC_LOAD_ACK_MESSAGE;

    } else if (messageType.equals(MessageType.DELTA_MESSAGE_FRAGMENT)) {
      type = MessageType.DELTA_MESSAGE;

    } else if (messageType.equals(MessageType.DELTA_MESSAGE_ACK_FRAGMENT)) {
      type = MessageType.DELTA_ACK_MESSAGE;

    } else if (messageType.equals(MessageType.FETCH_RESPONSE_FRAGMENT)) {
      type = MessageType.FETCH_RESPONSE;

    } else {
      throw new RuntimeException("Unexpected messageType: " + messageType);
    }
    return type;
  }

  /**
   * Returns whether the ACK fragmented correlation-id is in place
   *
   * @param messageType the full fragmented message type
   * @return boolean true if has ACK fragmented correlation-id form
   */
  private static boolean isACKFragmented(final MessageType messageType) {
    return messageType.equals(MessageType.TOPIC_LOAD_MESSAGE_ACK_FRAGMENT)
        || messageType.equals(MessageType.DELTA_MESSAGE_ACK_FRAGMENT);
  }

}
