package com.dortaria.mobile.internal;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.DiffusionTopicStatusListener;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.ServerDetails;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.enums.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Focuses on low level connectivity issues related to the protocol
 * authorisation, listening and sending. Passes received messages to the
 * connection listener.
 */
public abstract class DiffusionSocketImpl implements DiffusionTransport {
    /**
	 * Property to re-use a buffer for operations instead of re-allocating.
	 */
    public static String RECYCLE_BUFFER_PROP = "client.recycleBuffer";
    /**
	 * Property for the client send buffer size.
	 */
    public static String BUFFER_SIZE_PROP = "client.bufferSize";
    
    /**
     * Read once when the class loads; 32 bytes unless the property sets another value.
     */
    private static final int CAPACITY = Utility.getIntProperty(BUFFER_SIZE_PROP, 32);

    private static final boolean RECYCLE_BUFFER = Utility.getBooleanProperty(RECYCLE_BUFFER_PROP,
            false);

    // Client credentials.
    private DiffusionClientCredentials theCredentials = null;
    private String theClientID;
    /**
     * -1 until the connection response is read.
     */
    private int theDiffusionProtocolVersion = -1;
    /**
     * Header width in bytes. It is 0 until the connection response, and only 1, 2 or 4 are
     * accepted afterwards.
     */
    private int theMessageSize = 0;
    private final AbstractDiffusionClient theParent;
    private DiffusionConnectionListener theConnectionListener;
    private DiffusionTopicStatusListener theTopicStatusListener;
    private final Object theOutputWriteLock = new Object();

    /**
     * Message being processed.
     */
    private ByteBuffer theOutputByteBuffer;
    private boolean isAutoAck = true;
    /**
     * Updated by the handshake, by every completed write and by every received message, including
     * null ones.
     */
    private long lastInteraction = 0;
    /**
     * ServerDetails that this instance is attempting to connect to.
     */
    protected ServerDetails theServerDetails;
    private Reader theReader;
    /**
     * Maps each ack id to the TopicMessage still awaiting acknowledgement.
     */
    private final Hashtable theOutstandingAcks;
    /**
     * Runs AckTimerTask instances on its own background thread.
     */
    private final Timer theTimer;

    /**
     * Creates an uninitialised <code>DiffusionSocketImpl</code>.
     * 
     * @param parent
     *            the client
     */
    public DiffusionSocketImpl(AbstractDiffusionClient parent, ServerDetails serverDetails) {
        theParent = parent;
        theServerDetails = serverDetails;
        theOutputByteBuffer = ByteBuffer.allocate(CAPACITY);
        theReader = new Reader();
        theOutstandingAcks = new Hashtable();
        theTimer = new Timer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#setConnectionListener
     * (com.dortaria.mobile.DiffusionConnectionListener)
     */
    @Override
    public void setConnectionListener(DiffusionConnectionListener listener) {
        theConnectionListener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#setTopicStatusListener
     * (com.dortaria.mobile.DiffusionTopicStatusListener)
     */
    @Override
    public void setTopicStatusListener(DiffusionTopicStatusListener theTopicStatusListener) {
        this.theTopicStatusListener = theTopicStatusListener;
    }

    public DiffusionTopicStatusListener getTopicStatusListener() {
        return theTopicStatusListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#setCredentials(com
     * .dortaria.mobile.DiffusionClientCredentials)
     */
    @Override
    public void setCredentials(DiffusionClientCredentials credentials) {
        this.theCredentials = credentials;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#connect(java.lang
     * .String)
     */
    @Override
    public void connect(String clientID) throws IOException {
        // The handshake must finish before the reader starts, because the reader needs the header
        // width set by the connection response. A failed attempt stops the ack timer's thread, as
        // close does, since the client drops this transport for a new one.
        try {
            socketConnect();
            connectToDiffusion(clientID);
        } catch (IOException | RuntimeException ex) {
            theTimer.cancel();
            throw ex;
        }
        Thread thread = new Thread(theReader);
        thread.start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#getClientID()
     */
    @Override
    public String getClientID() {
        return theClientID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dortaria.mobile.internal.DiffusionTransport#close()
     */
    @Override
    public void close() {
        // The reader is stopped first, then the close message is sent best-effort. Any IOException
        // from that send is swallowed so the streams are still closed.
        theReader.stop();
        try {
            synchronized (theOutputWriteLock) {
                reserveSizeHeader();
                theOutputByteBuffer.put(DiffusionConstants.CLOSE_MESSAGE_VALUE);
                theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
                this.writeBytes();
            }
        } catch (IOException e) {
        }
        // Runs whether or not the close message could be sent.
        theTimer.cancel();
        try {
            getOutputStream().close();
            getInputStream().close();
            socketClose();
        } catch (IOException e) {
        }
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.dortaria.mobile.internal.DiffusionTransport#ping()
	 */
    @Override
    public void ping() throws IOException {
        synchronized (theOutputWriteLock) {
            reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.PING_SERVER_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
            // The payload is the current time in milliseconds as decimal text, followed by the
            // service category as a second field.
            theOutputByteBuffer.put(String.valueOf(System.currentTimeMillis()).getBytes(
                    DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
            theOutputByteBuffer.put(DiffusionConstants.SERVICE_CATEGORY.getBytes());
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            writeBytes();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#acknowledge(java.
     * lang.String)
     */
    @Override
    public void acknowledge(String ackID) throws IOException {
        synchronized (theOutputWriteLock) {
            reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.ACK_RESPONSE_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
            theOutputByteBuffer.put(ackID.getBytes(DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            writeBytes();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#setAutoAck(boolean)
     */
    @Override
    public void setAutoAck(boolean autoAck) {
        this.isAutoAck = autoAck;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#sendCredentials(
     * com.dortaria.mobile.DiffusionClientCredentials)
     */
    @Override
    public void sendCredentials(DiffusionClientCredentials credentials) throws IOException {
        synchronized (theOutputWriteLock) {
            reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.SEND_CREDENTIALS_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);

            // Set up credentials header.
            theOutputByteBuffer.put(credentials.getUsername().getBytes(DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
            theOutputByteBuffer.put(credentials.getPassword().getBytes(DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);

            writeBytes();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#send(java.lang.
     * String, java.lang.String)
     */
    @Override
    public void send(String topic, String message) throws IOException {
        sendTopicMessage(new TopicMessage(topic, message));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#sendTopicMessage
     * (com.dortaria.mobile.TopicMessage)
     */
    @Override
    public void sendTopicMessage(TopicMessage topicMessage) throws IOException {
        sendMessage(topicMessage, topicMessage.isAckRequired() ? MessageType.ACK_MESSAGE
                : MessageType.DELTA_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#sendMessage(com
     * .dortaria.mobile.TopicMessage,
     * com.dortaria.mobile.enums.MessageType)
     */
    @Override
    public void sendMessage(TopicMessage topicMessage, MessageType messageType) throws IOException {
        synchronized (theOutputWriteLock) {
            this.reserveSizeHeader();
            // append delta value type to the output byte buffer.
            theOutputByteBuffer.put(messageType.getByteRepresentation());

            // append encoding...
            theOutputByteBuffer.put(topicMessage.getEncoding().getByteRepresentation());

            // append topic name... - string to byte
            // encoding.
            theOutputByteBuffer.put(topicMessage.getTopic().getBytes(DiffusionConstants.UTF8));

            Vector headers = topicMessage.getUserHeaders();

            // If message is ack... write ack id as a header..
            if (topicMessage.isAckRequired()) {
                if (headers == null) {
                    headers = new Vector(2);
                    topicMessage.setUserHeaders(headers);
                }
                // The ack id always goes first in the headers. It is inserted into the message's
                // own vector, so it stays there after the call.
                headers.insertElementAt(topicMessage.getAckID(), 0);
            }

            // now write header values..
            if (headers != null && headers.size() > 0) {
                theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
                for (int i = 0; i < headers.size(); i++) {
                    theOutputByteBuffer.put(((String) headers.elementAt(i))
                            .getBytes(DiffusionConstants.UTF8));
                    if (i != headers.size() - 1) {
                        theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
                    }
                }
            }

            // done! write record delim.
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            // encode bytes as suggested by encoding..
            theOutputByteBuffer.put(Codecs.encode(topicMessage.getEncoding(), topicMessage
                    .asBytes(), 0));
            // The ack is tracked before the write, since the server's ACK_RESPONSE can arrive
            // before writeBytes returns; its timer starts only after the write succeeded. If no
            // ACK_RESPONSE removes it within getTimeout milliseconds, AckTimerTask reports the
            // message as not acknowledged.
            if (topicMessage.isAckRequired()) {
                theOutstandingAcks.put(topicMessage.getAckID(), topicMessage);
            }
            writeBytes();
            if (topicMessage.isAckRequired()) {
                theTimer.schedule(new AckTimerTask(topicMessage.getAckID()), topicMessage
                        .getTimeout());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#fetch(java.lang
     * .String, java.lang.String[])
     */
    @Override
    public void fetch(String topicName, String[] headers) throws IOException {
        // Before a handshake the version is -1, so this also rejects calls made before connecting.
        if (getDiffusionProtocolVersion() < 3) {
            throw new RuntimeException("Server protocol version " + getDiffusionProtocolVersion()
                    + " < 3");
        }
        synchronized (theOutputWriteLock) {
            this.reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.FETCH_REQUEST_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
            theOutputByteBuffer.put(topicName.getBytes(DiffusionConstants.UTF8));
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
                    theOutputByteBuffer.put(headers[i].getBytes(DiffusionConstants.UTF8));
                }
            }
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            writeBytes();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#subscribe(java.
     * lang.String)
     */
    @Override
    public void subscribe(String topic) throws IOException {
        synchronized (theOutputWriteLock) {
            this.reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.SUBSCRIBE_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
            theOutputByteBuffer.put(topic.getBytes(DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            writeBytes();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dortaria.mobile.internal.DiffusionTransport#unsubscribe(java
     * .lang.String)
     */
    @Override
    public synchronized void unsubscribe(String topic) throws IOException {
        synchronized (theOutputWriteLock) {
            this.reserveSizeHeader();
            theOutputByteBuffer.put(DiffusionConstants.UNSUBSCRIBE_VALUE);
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
            theOutputByteBuffer.put(topic.getBytes(DiffusionConstants.UTF8));
            theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
            writeBytes();
        }
    }

    /**
     * Customised output writing based on set message size.
	 * 
	 * @throws IOException
	 *             ...should anything go wrong.
     * 
     */
    private void writeBytes() throws IOException {
        theOutputByteBuffer.flip();
        int messageSize = this.setSizeHeader();
        int written = 0;
        int toWrite = messageSize;
        while (true) {
            try {
                getOutputStream().write(theOutputByteBuffer.array(), written, toWrite);
                getOutputStream().flush();
                break;
            } catch (InterruptedIOException ex) {
                // No "break" here so the next iteration will
                // continue to send remaining bytes.
                theParent.logException(ex);
                // bytesTransferred is never less than zero.
                written += ex.bytesTransferred;
                toWrite -= ex.bytesTransferred;
            }
        }
        // Set only once the whole frame has been written and flushed.
        lastInteraction = System.currentTimeMillis();
    }

    /**
     * Server pings client, and client is to respond.
     * 
     * @param message
     *            ...the message
     */
    private void handleServerPing(Message message) {
        String[] headers = message.getHeaders();
        synchronized (theOutputWriteLock) {
            try {
                reserveSizeHeader();
                theOutputByteBuffer.put(DiffusionConstants.PING_CLIENT_VALUE);
                theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);
                // Echoes the server's first header back as the reply; the message must carry at
                // least one header.
                theOutputByteBuffer.put(headers[0].getBytes(DiffusionConstants.UTF8));
                theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
                writeBytes();
            } catch (IOException e) {
                // close takes theOutputWriteLock again, which Java allows because the lock is
                // reentrant.
                close();
            }
        }
    }

    /**
	 * Initiates a connection to the diffusion server defined by the constructor
	 * parameters, by sending a connection request over the connected socket.
	 * 
	 * <p>
	 * This is called internally by the {@link #connect(String)} method. Calling
	 * this method directly will not start the reader thread, so no further
	 * messages will be received.
	 * </p>
	 * 
	 * @throws IOException
	 *             .
	 * 
	 */
    public void connectToDiffusion(String clientID) throws IOException {
        // Exclusive with other writes; the connection response is
        // read synchronously before the lock is released.
        synchronized (theOutputWriteLock) {

            // Clean up byte buffer ready for bytes to write
            // protocol connection message.
            theOutputByteBuffer.clear();

            // Protocol byte.
            theOutputByteBuffer.put(DiffusionConstants.PROTOCOL_BYTE_VALUE);

            // Diffusion client version.
            theOutputByteBuffer.put(DiffusionConstants.CLIENT_PROTOCOL_VERSION);

            // Client type.
            theOutputByteBuffer.put(getClientType());

            // Capabilities.
            theOutputByteBuffer.put(Codecs.capabilitiesByte());

            // Authentication header.
            if (theCredentials != null) {
                try {
                    theOutputByteBuffer.put(Utility.toBytes(theCredentials.getUsername()));
                    theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
                    theOutputByteBuffer.put(Utility.toBytes(theCredentials.getPassword()));
                    theOutputByteBuffer.put(DiffusionConstants.RECORD_DELIM);
                } catch (APIException ex) {
                    throw new IOException(ex.toString());
                }
            }

            if (theServerDetails.getTopics() != null) {
                // Send the initial subscription as part of the
                // header.
                theOutputByteBuffer.put(theServerDetails.getTopics()
                        .getBytes(DiffusionConstants.UTF8));
            }

            // Resume connection?
            if (clientID != null) {
                theOutputByteBuffer.put(DiffusionConstants.FIELD_DELIM);
                theOutputByteBuffer.put(clientID.getBytes(DiffusionConstants.UTF8));
            }

            // Message - end.
            theOutputByteBuffer.put(DiffusionConstants.NONE_ENCODING);

            // Let the server know we need to connect.
            theOutputByteBuffer.flip();
            // The connection request carries no size header, because the header width is not known
            // until the server replies. It therefore bypasses writeBytes and sends the buffer up
            // to its limit.
            getOutputStream().write(theOutputByteBuffer.array(),0,theOutputByteBuffer.limit());
            getOutputStream().flush();

            // Validate the connection at this point. Note that this
            // is the initial connection.
            readConnectionResponse(clientID);
        }
    }

    /**
	 * Reads the connection response to establish whether or not the connection
	 * has been successful or not. Differs from the reader thread in that this
	 * is a synchronous read. Exceptions are not caught here.
	 * 
	 * <p>
	 * Note that this also dispatches the connection/abort notification to the
	 * connection listener.
	 * </p>
	 * 
	 * @throws IOException
	 *             ... should anything go wrong.
	 */
    private void readConnectionResponse(String priorClientID) throws IOException {
        lastInteraction = System.currentTimeMillis();
        if (getInputStream().read() != DiffusionConstants.PROTOCOL_BYTE_VALUE) {
            throw new RuntimeException("Invalid connection protocol");
        }
        // Stays -1 until this point; fetch refuses to run below 3.
        theDiffusionProtocolVersion = getInputStream().read();
        int responseCode = getInputStream().read();
        // The server chooses the size-header width here. It governs both outgoing frames and the
        // reader, and only 1, 2 or 4 are accepted later.
        theMessageSize = getInputStream().read();
        switch (responseCode) {
            case (DiffusionConstants.RESPONSE_OK_VALUE):
            // Both success codes are handled the same way.
            case (DiffusionConstants.RESPONSE_OK_RECONNECTED): {
                int ch;
                StringBuffer clientID = new StringBuffer();
                // The client ID ends at a zero byte, and each byte becomes one char, so only
                // single-byte characters come through unchanged. The stream ending first fails
                // the connection.
                while ((ch = getInputStream().read()) != DiffusionConstants.NONE_ENCODING) {
                    if (ch < 0) {
                        throw new EOFException();
                    }
                    clientID.append((char) ch);
                }
                theClientID = clientID.toString();
                theConnectionListener.connected(theServerDetails);
                break;
            }
            case (DiffusionConstants.RESPONSE_ERROR):
                throw new RuntimeException(
                        "Response: Error - Connection Failed Due To Server Error.");
            // An abort is reported to the listener without an exception, so connect still goes on
            // to start the reader.
            case (DiffusionConstants.RESPONSE_ABORT_VALUE): {
                theConnectionListener.connectionAborted(theServerDetails);
                break;
            }
            default:
                throw new RuntimeException("Unknown response code " + responseCode);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dortaria.mobile.internal.DiffusionTransport#
     * getDiffusionProtocolVersion()
     */
    @Override
    public int getDiffusionProtocolVersion() {
        return theDiffusionProtocolVersion;
    }

    /**
     * Gets the server message size.
     * 
     * @return Returns the expected inbound messages sizes.
     */
    public int getDiffusionMessageSize() {
        return theMessageSize;
    }

    /**
     * Handles all messages that are received from the Diffusion server,
     * passing topic messages on to the connection listener. Certain messages,
     * like server pings and acknowledgements, are handled locally.
     * 
     * @param message
     *            the received message, may be null
     */
    private void handleMessage(Message message) {
        lastInteraction = System.currentTimeMillis();
        if (message == null) {
            return;
        }
        MessageImpl messageImpl = (MessageImpl) message;
        MessageType messageType = messageImpl.getMessageType();
        String[] headers = message.getHeaders();
        // PING_CLIENT_VALUE and PING_RESPONSE_VALUE share one byte value, so only one of them can
        // be a case label here.
        switch (messageType.getByteRepresentation()) {
            case DiffusionConstants.DELTA_VALUE:
            case DiffusionConstants.TOPIC_LOAD_VALUE:
            case DiffusionConstants.FETCH_RESPONSE_VALUE:
            case DiffusionConstants.COMMAND_NOTIFICATION_VALUE:
            case DiffusionConstants.COMMAND_LOAD_VALUE:
                theConnectionListener.onMessage(message);
                break;
            case DiffusionConstants.PING_SERVER_VALUE:
                // A server ping must carry at least two headers, with the second a decimal
                // integer. Otherwise the exception ends the reader loop and the connection is
                // reported as disconnected.
                PingMessage pingMessage = new PingMessage(headers[0], Integer.parseInt(headers[1]));
                theConnectionListener.onPingMessage(pingMessage);
                break;
            case DiffusionConstants.PING_RESPONSE_VALUE:
                // The server pings the client; reply to it.
                handleServerPing(message);
                break;
            case DiffusionConstants.ACK_RESPONSE_VALUE:
                // Removing the entry means the pending AckTimerTask finds nothing and stays
                // silent.
                theOutstandingAcks.remove(headers[0]);
                break;
            case DiffusionConstants.TOPIC_STATUS_NOTIFICATION_VALUE:
                if (theTopicStatusListener != null) {
                    String topicName = headers[0];
                    if (headers[1].equals("R")) {
                        theTopicStatusListener.topicDeleted(topicName);
                    }
                }
                break;
            case DiffusionConstants.ACK_TOPIC_LOAD_VALUE:
            case DiffusionConstants.ACK_DELTA_VALUE:
                // The ack id is removed from the headers before the listener sees the message.
                // With auto-ack the reply goes out first; otherwise the id is stored on the
                // message for the application to acknowledge.
                String ackID = messageImpl.removeFirstHeader();
                if (isAutoAck) {
                    try {
                        this.acknowledge(ackID);
                    } catch (IOException e) {
                        close();
                    }
                } else {
                    messageImpl.internalSetAck(ackID);
                }
                theConnectionListener.onMessage(message);
                break;
            case DiffusionConstants.ABORT_MESSAGE_VALUE:
                close();
                theConnectionListener.connectionAborted(theServerDetails);
                break;
            case DiffusionConstants.SERVER_REJECTED_CREDENTIALS_VALUE:
                theConnectionListener.onServerRejectedCredentials(theServerDetails);
                break;
            default:
                // This is thrown on the reader thread, so an unknown type ends reading and reports
                // a disconnect.
                throw new RuntimeException("Unexpected message type: " + messageType);
        }
    }

	/**
	 * Reset the output buffer to reserve the correct number of bytes depending
	 * on the negotiated message size.
	 */
    private void reserveSizeHeader() {
        // Without recycling, each message gets a fresh buffer of CAPACITY bytes. With recycling,
        // the one buffer is cleared and reused, and every caller holds theOutputWriteLock from
        // here until the write finishes.
        if (RECYCLE_BUFFER) {
            theOutputByteBuffer.clear();
        } else {
            theOutputByteBuffer = ByteBuffer.allocate(CAPACITY);
        }

        // The placeholder only reserves the header width; setSizeHeader overwrites it with the
        // real length before anything is written. The width must be 1, 2 or 4 and is known only
        // after the connection response, so every send before a handshake throws here.
        switch (theMessageSize) {
            case 1:
                theOutputByteBuffer.put(Byte.MAX_VALUE);
                break;
            case 2:
                theOutputByteBuffer.putShort(Short.MAX_VALUE);
                break;
            case 4:
                theOutputByteBuffer.putInt(Integer.MAX_VALUE);
                break;
            default:
                throw new RuntimeException("Unexpected message-size: " + theMessageSize);
        }
    }

	/**
	 * Set the size component to the buffer. The buffer header size has been set,
	 * and now will be set to the actual values.
	 * 
	 * @return return the size of the message in the buffer.
	 */
    private int setSizeHeader() {
        // After flip the limit is the whole frame including the header, so the value written back
        // counts its own header bytes. The reader subtracts them again.
        int result = theOutputByteBuffer.limit();

        switch (theMessageSize) {
            case 1:
                theOutputByteBuffer.put(0, (byte) result);
                break;

            case 2:
                theOutputByteBuffer.putShort(0, (short) result);
                break;

            case 4:
                theOutputByteBuffer.putInt(0, result);
                break;

            default:
                throw new RuntimeException("Unexpected message-size: " + theMessageSize);
        }

        return result;
    }

    /**
     * Reads a message body of the given length from the input stream. The
     * buffer grows with the bytes actually received.
     * 
     * @param length
     *            the number of bytes to read
     * @return the bytes read
     * @throws IOException
     *             if the length is invalid or the stream ends early
     */
    private byte[] readMessageBody(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        // Reads in chunks of at most 4096 bytes and grows the output only by the bytes actually
        // received, so a large claimed length does not allocate up front. A 10000-byte body takes
        // at least three reads, and a zero length returns an empty array without reading.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int read = getInputStream().read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Utility method to check last successful interaction with the Server.
     * 
     * @return Time in milliseconds of the last successful interaction.
     */
    @Override
    public long getLastInteraction() {
        return (lastInteraction);
    }

    /**
     * Create a socket connection to Diffusion
     * 
     * @exception IOException
     *                if an error occurs during connecting
     */
    public abstract void socketConnect() throws IOException;

    public abstract void socketClose();

    public abstract DataOutputStream getOutputStream();

    public abstract DataInputStream getInputStream();

    /**
     * Gets the type of the host, which can be of many varieties, like J2ME,
     * Android, JEE etc.
     * 
     * @return Returns the type of the client.
     */
    public abstract byte getClientType();

    private class AckTimerTask extends TimerTask {
        private String theAckID;

        AckTimerTask(String ackID) {
            theAckID = ackID;
        }

        @Override
        public void run() {
            // Hashtable is synchronized, so the timer thread and the reader thread can both use
            // theOutstandingAcks. The entry is removed after notifying, so a late ACK_RESPONSE
            // finds nothing.
            TopicMessage message = (TopicMessage) theOutstandingAcks.get(theAckID);
            if (message != null) {
                theConnectionListener.onMessageNotAcknowledged(message);
                theOutstandingAcks.remove(theAckID);
            }
        }
    }

    /**
     * The reader is responsible for handling the incoming data from Diffusion.
     * It reads each length-prefixed message from the underlying
     * DataInputStream and hands it to the message handler.
     * 
     */
    private class Reader implements Runnable {
        private volatile boolean isRunning = true;

        public void stop() {
            isRunning = false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // The flag is checked only between messages, so stop does not interrupt a read already
            // in progress.
            while (isRunning) {
                try {
                    int messageLength = 0;
                    switch (theMessageSize) {
                        case 1:
                            messageLength = getInputStream().read();
                            break;
                        case 2:
                            messageLength = getInputStream().readShort();
                            break;
                        case 4:
                            messageLength = getInputStream().readInt();
                            break;

                        // Any other width leaves the length at 0.
                        default:
                            break;
                    }
                    // The length on the wire counts the size header itself, so the body is that
                    // length minus the header width. With a two-byte header, a value of 12 leaves
                    // a 10-byte body. At end of stream a one-byte read gives -1, and
                    // readMessageBody rejects the negative result.
                    byte[] message = readMessageBody(messageLength - theMessageSize);
                    handleMessage(MessageFactory.create(message));
                } catch (Exception e) {
                    theParent.logException(e);
                    // A reader stopped by close() ends on the closed stream; that is no disconnect
                    // to report.
                    boolean stoppedOnPurpose = !isRunning;
                    isRunning = false;
                    theTimer.cancel();
                    if (!stoppedOnPurpose && theConnectionListener != null) {
                        theConnectionListener.disconnected(theServerDetails);
                    }
                }
            }
        }
    }
}
