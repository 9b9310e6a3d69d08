package com.dortaria.mobile.internal;

import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.DiffusionTopicStatusListener;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.enums.MessageType;

import java.io.IOException;

/**
 * Provides the interface to the underlying transport mechanism between The
 * Diffusion Mobile client and Diffusion Server. This is used by the Mobile
 * Client to forwards all requests to Diffusion.
 * 
 * This is not a part of the Mobile API, however it is recognised that other
 * mobile platforms may wish to implement their own Socket communication using
 * the API interface.
 * 
 * Note that the interface is passive in that it doesn't really do anything much
 * for you, but rather allows DiffusionTransport layers to be plugged in
 * underneath the API.
 * 
 * 
 */
public interface DiffusionTransport {

    /**
	 * Sets the connection listener on the DiffusionTransport.
	 * 
	 * @param listener
	 *            the listener to set
	 */
    public void setConnectionListener(DiffusionConnectionListener listener);

    /**
     * Should set the status listener on the DiffusionTransport.
     */
    public void setTopicStatusListener(DiffusionTopicStatusListener listener);

    /**
     * Sets the credentials to send with the connection request.
     */
    public void setCredentials(DiffusionClientCredentials credentials);

    /**
     * Should establish a connection to the underlying server.
     * 
     * @param clientID
     *            ...the client ID.
     * @throws IOException
     *             ...should the network access fail.
     */
    public void connect(String clientID) throws IOException;

    /**
     * @return Returns the clients unique ID. Can return null.
     */
    public String getClientID();

    /**
     * Called by the Client to cleanly close the underlying connection to the
     * Diffusion Server.
     */
    public void close();

    /**
     * Should send a ping message to the transport server.
     * 
     * @throws IOException .
     */
    public void ping() throws IOException;

    /**
     * Acknowledges a particular Acknowledgement based message.
     * 
     * @param ackID ...the acknowledgement message.
     * @throws IOException .
     */
    public void acknowledge(String ackID) throws IOException;

    /**
     * Based on the requirement, whether the mobile client should have automatic
     * acknowledgement messages, or rather the user (maintainer) wishes to
     * acknowledge the message themselves based on some business logic.
     * 
     * Allows for the more complex situation where the mobile client wishes to
     * supply arbitrary ACK responses, rather than the default.
     * 
     * @param autoAck
     *            ...or not...?
     */
    public void setAutoAck(boolean autoAck);

    /**
     * Sends a credential to the underlying platform. Note that the credentials
     * may have been sent as part of the initial connection request already.
     * 
     * @param credentials
     *            ...the credentials that need sending.
     * 
     * @exception IOException
     *                if an error occurs during sending the credentials
     */
    public void sendCredentials(DiffusionClientCredentials credentials) throws IOException;

    /**
     * Sends a free message style message to the transport layer; i.e. not
     * encompassed by any other special messages.
     * 
     * @param topic
     *            .
     * @param message
     *            .
     * 
     * @exception IOException
     *                if an error occurs during sending the message
     */
    public void send(String topic, String message) throws IOException;

    /**
     * Sends a topic message to the transport layer.
     * 
     * @param topicMessage
     *            ... The message instance to send
     * 
     * @exception IOException
     *                if an error occurs during sending the message
     */
    public void sendTopicMessage(TopicMessage topicMessage) throws IOException;

    /**
     * Sends a pre-defined message to the transport layer.
     * 
     * @param topicMessage
     *            ... The message instance to send
     * @param messageType
     *            ... The message type
     * 
     * @exception IOException
     *                if an error occurs during sending the message
     */
    public void sendMessage(TopicMessage topicMessage, MessageType messageType) throws IOException;

    /**
	 * Fetches the snapshot message(s) of the specified topic. More than one 
	 * snapshot message will be received if the topic is a records topic.
	 * Requires server protocol version 3 or later.
	 * 
	 * @param topicName
	 *            ...name of the topic
	 * 
	 * @exception IOException
	 *                if an error occurs during sending the fetch
	 */
    public void fetch(String topicName, String[] headers) throws IOException;

    /**
     * Subscribes to the particular topic path.
     * 
     * @param topic
     *            .
     * 
     * @exception IOException
     *                if an error occurs during sending the subscribe request
     */
    public void subscribe(String topic) throws IOException;

    /**
     * Unsubscribes from the particular topic path.
     * 
     * @param topic
     *            .
     * 
     * @exception IOException
     *                if an error occurs during sending the unsubscribe request
     */
    public void unsubscribe(String topic) throws IOException;

    /**
     * Gets the Diffusion Protocol version. This is not the DiffusionTransport
     * protocol version, but the Diffusion Server protocol version.
     * 
     * @return Returns the server protocol version. If the version is not yet
     *         set, the method will return -1.
     */
    public int getDiffusionProtocolVersion();

    /**
     * Provides a means of performing timeout calculations of the usefulness of
     * the connection. Updated on every message sent or received.
     * 
     * @return the time in milliseconds of the last interaction with the
     *         server.
     */
    public long getLastInteraction();
}
