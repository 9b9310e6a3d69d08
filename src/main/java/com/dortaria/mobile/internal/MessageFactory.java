/*
 * Turns raw frames into Message objects. create reads a type byte and an encoding byte. It then
 * splits the header section into UTF-8 strings at field delimiters, up to the first record
 * delimiter. For the topic-bearing types it lifts the first header out as the topic, decodes the
 * payload if it is encoded, and copies the rest as the payload. Fragment types go to
 * processMessageFragment, which keeps one FragmentSequence per correlation id in a static table
 * and returns a message only when a sequence completes; a cancel frame drops its sequence.
 * parseRecords is the payload-to-records parser that MessageImpl calls lazily.
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.enums.Delimiter;
import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.enums.MessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Constructs message instances
 *
 */
public abstract class MessageFactory {
  
  public static final String RECYCLE_MESSAGE_PROP = "client.recycleMessageObject";

  /**
   * Read once when the class loads, from the client property named by RECYCLE_MESSAGE_PROP;
   * defaults to false.
   */
  private static final boolean RECYCLE_MESSAGE = Utility.getBooleanProperty(RECYCLE_MESSAGE_PROP,
      false);

  /**
   * Shared by every create call that asks for reuse. Each such call overwrites its content, so a
   * caller still holding the previous result sees the new message.
   */
  private static Message bufferedMessage;

  /*
   * For fragmented messages published from the topics tree, we buffer received fragments as they
   * arrive. This hashtable is keyed by the message correlation identifier to simplify
   * re-constructions.
   */
  private static Hashtable fragments = new Hashtable();

  /**
   * Constructs a message
   *
   * @param bytes
   *          the byte buffer holding the message
   * @return Message constructed
   */
  public static Message create(final byte[] bytes) {
    return create(bytes, RECYCLE_MESSAGE);
  }

  /**
   * Constructs a message
   *
   * @param bytes
   *          the byte buffer holding the message
   * @param useBufferedMessage if true, then reuse a buffered message object for all onMessage() callbacks
   * @return Message constructed
   */
  public static Message create(byte[] bytes, final boolean useBufferedMessage) {
    // Byte 0 is the type and byte 1 the encoding, so the header scan starts at index 2.
    int i = 0;
    final MessageType messageType = MessageType.valueOf(bytes[i++]);
    final EncodingValue encodingValue = EncodingValue.valueOf(bytes[i++]);
    Codecs.checkEncoding(encodingValue);
    try {
      String topic = null;
      Vector headerVec = new Vector(1);
      if (messageType.hasHeader()) {
        headerVec = new Vector(1);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean moreHeaderData = true;
        // After the record delimiter the for update still runs, so i ends on the first payload
        // byte. Example: type, encoding, 'a', FD, 'b', RD, 'x' gives headers ["a", "b"], i = 6 and
        // payload ['x']. Without a record delimiter, i reaches the end, the payload is empty and
        // any bytes left in bos are dropped.
        for (; i < bytes.length && moreHeaderData; i++) {
          final byte b = bytes[i];
          if (Delimiter.FIELD.equals(b)) {
            headerVec.addElement(new String(bos.toByteArray(), "UTF-8"));
            bos.reset();
          } else if (Delimiter.RECORD.equals(b)) {
            // An empty last field before the record delimiter is dropped, but an empty field
            // before a field delimiter is kept. For example, FD then RD yields one empty header.
            if (bos.size() > 0) {
              headerVec.addElement(new String(bos.toByteArray(), "UTF-8"));
            }
            moreHeaderData = false;
          } else {
            bos.write(b);
          }
        }
        // Fragment types are not in this list, so their topic stays at headers[0], where
        // FragmentSequence reads it. elementAt(0) throws if a listed type arrives with no headers.
        if (messageType.equals(MessageType.DELTA_MESSAGE)
            || messageType.equals(MessageType.DELTA_ACK_MESSAGE)
            || messageType.equals(MessageType.TOPIC_LOAD_MESSAGE)
            || messageType.equals(MessageType.TOPIC_LOAD_ACK_MESSAGE)
            || messageType.equals(MessageType.FETCH_RESPONSE)
            || messageType.equals(MessageType.COMMAND_LOAD)
            || messageType.equals(MessageType.COMMAND_NOTIFICATION)) {
          // the 1st header IS the topic for delta, topic load, fetch response + command service (note these are raw headers)
          topic = (String) headerVec.elementAt(0);
          headerVec.removeElementAt(0);
        }
      }
      // i is reset to 0 so that the whole decoded array becomes the payload.
      if (messageType.hasData() && Codecs.isEncoded(encodingValue)) {
        bytes = Codecs.decode(encodingValue, bytes, i);
        i = 0;
      }
      final byte[] payload = new byte[bytes.length - i];
      System.arraycopy(bytes, i, payload, 0, payload.length);
      final String[] headers = new String[headerVec.size()];
      headerVec.copyInto(headers);
      // Fragments are buffered per correlation-id until the whole sequence has arrived,
      // then they are coalesced into a single message.
      Message message;
      // Fragments and cancel frames produce null until a sequence completes, so callers must
      // accept a null result.
      if (isMessagFragment(messageType)) {
        message = processMessageFragment(messageType, headers, payload);
      } else if (messageType == MessageType.FRAGMENT_SEQUENCE_CANCEL) {
        // A cancel frame carries the correlation id as its first header; an unknown id removes
        // nothing.
        final String correlationID = headers[0];
        fragments.remove(correlationID);
        message = null;
      } else {
        // With reuse on, the same instance comes back each time, and setContent clears its cached
        // records and ack state.
        if (useBufferedMessage) {
          if (bufferedMessage == null) {
            bufferedMessage = new MessageImpl(topic, messageType, headers, payload);
          } else {
            ((MessageImpl) bufferedMessage).setContent(topic, messageType, headers, payload);
          }
          message = bufferedMessage;
        } else {
          message = new MessageImpl(topic, messageType, headers, payload);
        }
      }
      return message;
    } catch (final UnsupportedEncodingException ex) {
      throw new RuntimeException(ex.toString());
    } catch (final APIException ex) {
      throw new RuntimeException(ex.toString());
    }
  }

  /**
   * Returns a full message if a coalesced sequence has been received
   *
   * @param messageType the full message type
   * @param headers message headers
   * @param payload message content
   * @return an imploded message or null if the fragments are incomplete
   * @throws APIException if unexpected errors occur
   */
  private static Message processMessageFragment(final MessageType messageType,
      final String[] headers, final byte[] payload) throws APIException {
    Message message;
    final String correlationID;
    FragmentSequence sequence;

    // The first fragment for an id creates the sequence, which demands fragment number 1. Later
    // ones are validated by processFragment. Any APIException propagates to create.
    correlationID = FragmentSequence.getCorrelationID(headers, messageType);
    if (!fragments.containsKey(correlationID)) {
      sequence = new FragmentSequence(messageType, headers, payload);
      fragments.put(correlationID, sequence);
    } else {
      sequence = (FragmentSequence) fragments.get(correlationID);
      sequence.processFragment(messageType, headers, payload);
    }
    // A full sequence is removed before conversion, so a later message reusing the id starts
    // fresh.
    if (sequence.isFull()) {
      fragments.remove(correlationID);
      message = sequence.toMessage();
    } else {
      message = null;
    }
    return message;
  }

  /**
   * Returns whether a message is a fragment or not
   *
   * @param messageType
   *          type to test
   *
   * @return boolean true if message fragment type
   */
  private static boolean isMessagFragment(final MessageType messageType) {
    // These five types must match those that FragmentSequence.mapMessageType accepts, or toMessage
    // throws.
    return (messageType == MessageType.TOPIC_LOAD_MESSAGE_FRAGMENT
        || messageType == MessageType.DELTA_MESSAGE_FRAGMENT
        || messageType == MessageType.FETCH_RESPONSE_FRAGMENT ||
        messageType == MessageType.TOPIC_LOAD_MESSAGE_ACK_FRAGMENT ||
        messageType == MessageType.DELTA_MESSAGE_ACK_FRAGMENT);
  }

  /**
   * Extract all records from a byte array
   *
   */
  static public Record[] parseRecords(final byte[] bytes) {
    // A field delimiter ends a field even when it is empty. A record delimiter closes the record,
    // dropping an empty last field. Example: 'a' FD 'b' RD 'c' gives records [a, b] and [c]; empty
    // input gives an empty array.
    try {
      final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final Vector records = new Vector();
      Record record = new Record();
      while (bis.available() > 0) {
        final byte b = (byte) bis.read();
        if (Delimiter.FIELD.equals(b)) {
          record.add(new String(bos.toByteArray(), "UTF-8"));
          bos.reset();
        } else if (Delimiter.RECORD.equals(b)) {
          if (bos.size() > 0) {
            record.add(new String(bos.toByteArray(), "UTF-8"));
          }
          records.addElement(record);
          bos.reset();
          record = new Record();
        } else {
          bos.write(b);
        }
      }
      if (bos.size() > 0) {
        record.add(new String(bos.toByteArray(), "UTF-8"));
      }
      // Trailing bytes without a record delimiter still form a last record. Input ending in RD
      // adds no empty record.
      if (record.getFields().length > 0) {
        records.addElement(record);
      }
      final Record[] result = new Record[records.size()];
      records.copyInto(result);
      return result;
    } catch (final UnsupportedEncodingException ex) {
      throw new RuntimeException(ex.toString());
    }
  }
}
