/*
 * Holds one decoded message: its topic, type, headers and raw payload. Records are parsed from the
 * payload on first request and then cached. setAckRequired draws a fresh ack id from a counter
 * shared by all instances, while internalSetAck installs an id that was received. setContent lets
 * MessageFactory refill one instance in place, clearing the cache and ack state so nothing carries
 * over. The type predicates compare the type's byte form with constants, and the three
 * command-load checks also inspect the first header.
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.enums.MessageType;

/**
 * Represents a message
 *
 * The payload is lazy-parsed into records.
 *
 */
public final class MessageImpl implements Message {

  /**
   * Shared by all instances and advanced once per setAckRequired call.
   */
  private static int theNextAckID = 0;

  /**
   * Null until getRecords parses the payload; setContent resets it so the next request re-parses.
   */
  private Record[] theRecords;
  private String theAckID = null;
  private boolean isAckRequired = false;
  private int theAckTimeout = 0;
  private String theTopic;
  private MessageType theType;
  private String[] theHeaders;
  private byte[] thePayload;

  /**
   * Constructs a message
   *
   * @param topic
   *          topic
   * @param type
   *          message type
   * @param headers
   *          headers
   * @param payload
   *          payload
   */
  public MessageImpl(final String topic, final MessageType type,
      final String[] headers, final byte[] payload) {
    this.theTopic = topic;
    theType = type;
    // The header array and the payload are kept as given, not copied.
    theHeaders = headers;
    thePayload = payload;
  }

  /**
   * Replaces the content of this message.
   *
   * @param topic
   * @param messageType
   * @param headers
   * @param payload
   */
  public void setContent(final String topic, final MessageType messageType, final String[] headers,
      final byte[] payload) {
    this.theTopic = topic;
    theType = messageType;
    theHeaders = headers;
    thePayload = payload;
    // wipe the records and the previous message's acknowledgement
    theRecords = null;
    theAckID = null;
    isAckRequired = false;
    theAckTimeout = 0;
  }

  public void setTopic(final String topic) {
    theTopic = topic;
  }

  /**
   * @see Message#getTopic()
   */
  @Override
  public String getTopic() {
    return theTopic;
  }

  /**
   * Returns the message type
   *
   * @return MessageType
   */
  public MessageType getMessageType() {
    return theType;
  }

  /**
   * Returns the headers
   *
   * @return String[]
   */
  @Override
  public String[] getHeaders() {
    return theHeaders;
  }

  /**
   * Throws when there are no headers. Otherwise it swaps in a shorter copy: ["a", "b", "c"]
   * returns "a" and leaves ["b", "c"], and a single header leaves an empty array.
   */
  public String removeFirstHeader() {
    if (theHeaders.length <= 0) {
      throw new RuntimeException("Cannot remove 1st header when #headers = " + theHeaders.length);
    }
    final String result;
    if (theHeaders.length == 1) {
      result = theHeaders[0];
      theHeaders = new String[0];
    } else {
      result = theHeaders[0];
      final String[] headers = new String[theHeaders.length - 1];
      System.arraycopy(theHeaders, 1, headers, 0, headers.length);
      theHeaders = headers;
    }
    return result;
  }

  /**
   * Returns the records, parsing the payload on first use.
   *
   * @return Record[]
   */
  @Override
  public Record[] getRecords() {
    // Parses once; later calls return the cached array until setContent clears it.
    if (theRecords == null) {
      theRecords = MessageFactory.parseRecords(asBytes());
    }
    return theRecords;
  }

  /**
   *
   * @see Message#getNumberOfHeaders()
   */
  @Override
  public int getNumberOfHeaders() {
    return theHeaders.length;
  }

  /**
   *
   * @see Message#getNumberOfRecords()
   */
  @Override
  public int getNumberOfRecords() {
    return getRecords().length;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("[Message Type=").append(theType.toString());
    if (theTopic != null) {
      buffer.append(',');
      buffer.append("Topic=").append(theTopic);
    }
    buffer.append("]");
    // Null headers are skipped, as happens for coalesced fragment messages that had neither user
    // headers nor an ack id. Headers are joined with <FD> and closed with <RD>].
    if (theHeaders != null && theHeaders.length > 0) {
      buffer.append("[");
      for (int i = 0; i < theHeaders.length; i++) {
        if (i > 0) {
          buffer.append("<FD>");
        }
        buffer.append(theHeaders[i]);
      }
      buffer.append("<RD>]");
    }
    // toString also triggers and caches record parsing if it has not happened yet.
    final Record[] records = getRecords();
    if (records != null && records.length > 0) {
      for (int i = 0; i < records.length; i++) {
        buffer.append(theRecords[i].toString());
        if (i < (theRecords.length - 1)) {
          buffer.append("<RD>");
        }
      }
    }
    return buffer.toString();
  }

  /**
   * @see Message#isDeltaMessage()
   */
  @Override
  public boolean isDeltaMessage() {
    return theType.getByteRepresentation() == DiffusionConstants.DELTA_VALUE
        || theType.getByteRepresentation() == DiffusionConstants.ACK_DELTA_VALUE;
  }

  /**
   * @see Message#isInitialTopicLoad()
   */
  @Override
  public boolean isInitialTopicLoad() {
    return theType.getByteRepresentation() == DiffusionConstants.TOPIC_LOAD_VALUE
        || theType.getByteRepresentation() == DiffusionConstants.ACK_TOPIC_LOAD_VALUE;
  }

  /**
   * @see Message#isServiceLoad()
   */
  @Override
  public boolean isServiceLoad() {
    // The header is read only for command-load messages, because && short-circuits; those need at
    // least one header.
    return theType.getByteRepresentation() == DiffusionConstants.COMMAND_LOAD_VALUE
        && theHeaders[0].equals(DiffusionConstants.SERVICE_CATEGORY);
  }

  /**
   * @see Message#isPagedLoad()
   */
  @Override
  public boolean isPagedLoad() {
    return theType.getByteRepresentation() == DiffusionConstants.COMMAND_LOAD_VALUE
        && theHeaders[0].equals(DiffusionConstants.PAGED_CATEGORY);
  }

  /**
   * @see Message#isTopicNotifyLoad()
   */
  @Override
  public boolean isTopicNotifyLoad() {
    return theType.getByteRepresentation() == DiffusionConstants.COMMAND_LOAD_VALUE
        && theHeaders[0].equals(DiffusionConstants.NOTIFY_CATEGORY);
  }

  /**
   * @see Message#getAckID()
   */
  @Override
  public String getAckID() {
    return theAckID;
  }

  /**
   * @see Message#getAckRequired()
   */
  @Override
  public boolean getAckRequired() {
    return isAckRequired;
  }

  /**
   * @see Message#getAckTimeout()
   */
  @Override
  public int getAckTimeout() {
    return theAckTimeout;
  }

  /**
   *
   * @see Message#setAckRequired(int)
   */
  @Override
  public String setAckRequired(final int timeout) {
    theAckTimeout = timeout;
    // The id is the counter in base 32, e.g. 0 gives "0", 31 gives "v" and 32 gives "10".
    theAckID = Integer.toString(theNextAckID++, 32);
    isAckRequired = true;
    return theAckID;
  }

  /**
   * Internal setting of ACK ID not to be exposed to user
   *
   * @param ackID String
   */
  public void internalSetAck(final String ackID){
    // Leaves the timeout and the shared counter unchanged.
    theAckID = ackID;
    isAckRequired = true;
  }

  @Override
  public byte[] asBytes() {
    // Returns the stored array itself, so changing it alters what a later first call to getRecords
    // parses.
    return thePayload;
  }

}
