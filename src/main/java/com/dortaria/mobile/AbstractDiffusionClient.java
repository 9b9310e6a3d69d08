package com.dortaria.mobile;

import com.dortaria.mobile.enums.MessageType;
import com.dortaria.mobile.internal.DiffusionTransport;
import com.dortaria.mobile.internal.MessageImpl;
import com.dortaria.mobile.internal.Utility;
import com.dortaria.mobile.internal.paged.PagedTopicHandlerImpl;
import com.dortaria.mobile.internal.service.ServiceTopicHandlerImpl;
import com.dortaria.mobile.internal.topicnotify.TopicNotifyTopicHandlerImpl;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Diffusion client.
 */
public abstract class AbstractDiffusionClient implements DiffusionConnectionListener, DiffusionTopicStatusListener {

    // Support for fetched topic aliasing:
    //
    // -- On the wire topic names for fetched streams are given as:
    //      <topic name><ALIAS_PREFIX><alias>
    //    where
    //      <alias> is a unique topic alias for the given stream.
    //      <topic name> is the name of the corresponding topic
    //
    // -- In all subsequent messages related to the given stream, the topic name will simply be
    //    prefixed with ALIAS_PREFIX and the given alias, i.e.:
    //        ALIAS_PREFIX + <alias>
    private static final char ALIAS_PREFIX = '!';
    /**
     * String form of ALIAS_PREFIX, needed by Utility.split in topicDeleted.
     */
    private static final String ALIAS_PREFIX_STRING = "!";

   	private static final String NOT_CONNECTED = "Not connected";

   	/**
   	 * Static, so one table is shared by every client in the process.
   	 */
   	private static final Hashtable properties = new Hashtable();

    // Protected members

    protected ConnectionDetails theConnectionDetails;

    // Private members

    private DiffusionConnectionListener theConnectionListener;
    private DiffusionTopicStatusListener theTopicStatusListener;
    /**
     * Order matters. onMessage offers each message to listeners front to back and stops at the
     * first one that returns true.
     */
    private final Vector theTopicListeners = new Vector(2);
    private DiffusionClientCredentials theCredentials = null;
    
    private boolean isConnectedToDiffusion = false;
    private boolean isReconnectedToDiffusion = false;
    /**
     * Two-way topic and alias mapping. It is emptied on close.
     */
    AliasTable theAliasTable = new AliasTable();
    
   	private boolean isAutoAck = true;
   	private String connectedClientID = null;
   	private boolean isDebug = false;


	public abstract void logException(Throwable thr);

    public void setCredentials(DiffusionClientCredentials credentials){
    	this.theCredentials = credentials;
    }
    
    public DiffusionClientCredentials getCredentials() {
    	return theCredentials;
    }

    /**
     * Sends security credentials to the server.
     */
    public void sendCredentials(DiffusionClientCredentials credentials) throws APIException {
        // Same pattern in every sending method: no transport raises APIException, while an
        // IOException during sending closes the transport instead of propagating.
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);
        try {
            getTransport().sendCredentials(credentials);
        }
        catch ( IOException ex ) {
            getTransport().close();
        }
    }

    /**
     * Returns the current TopicStatusListener
     */
    public DiffusionTopicStatusListener getTopicStatusListener() {
        return theTopicStatusListener;
    }

    /**
     * Sets the TopicStatusListener to be notified of deleted topics.
     */
    public void setTopicStatusListener(DiffusionTopicStatusListener theDiffusionTopicStatusListener) {
        theTopicStatusListener = theDiffusionTopicStatusListener;
    }

    /**
     * True if this client has a live connection to a server.
     */
    public boolean isConnected() {
    	return isConnectedToDiffusion;
    }

    /**
     * True if the last connection was made with the previously used client ID.
     */
    public boolean isReconnected() {
    	return isReconnectedToDiffusion;
    }

    /**
     * Ends a connection to a Diffusion server.<br>
     * After the execution of this method a new connection can be established by reentering connect() or reconnect()
     *
     * @exception APIException If this object is not connected
     */
    public void close() throws APIException {
        // The transport is closed and the flags cleared before the listener is told, so the
        // listener already sees isConnected false. Topic listeners and aliases are dropped, so
        // they must be added again after reconnecting.
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);
        getTransport().close();
    	isReconnectedToDiffusion = false;
    	isConnectedToDiffusion = false;
        if (theConnectionListener != null) {
        	theConnectionListener.disconnected(theConnectionDetails.getCurrentServerDetails());
        }
        
        theTopicListeners.removeAllElements();
        theAliasTable.clear();
    }

    /**
     * Returns the ID associated with the client established with the Diffusion server.
     *
     * @return Client ID associated with a Diffusion client connection.
     * 
     * @throws APIException 
     * If this object is not connected.
     */
    public String getClientID() throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        return getTransport().getClientID();
    }

    public void ping() throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);
        
        try {
            getTransport().ping();
        }
        catch ( IOException ex ) {
            getTransport().close();
        }
    }

    /**
     * Adds TopicListener to topic(s).
     */
    public void addTopicListener(TopicListener topicListener) {
        theTopicListeners.addElement(topicListener);
    }

    public void insertTopicListener(TopicListener topicListener) {
        // Putting the listener at the front gives it the first chance to consume each message.
        if (theTopicListeners.size() > 0)
            theTopicListeners.insertElementAt(topicListener, 0);
        else 
            theTopicListeners.addElement(topicListener);
    }

    /**
     * Removes TopicListener from all topics.
     */
    public void removeTopicListener(TopicListener topicListener) {
        theTopicListeners.removeElement(topicListener);
    }

    /**
     * Sends a Diffusion message on topic with the specified content.
     *
     * @param topic The topic to send the message on
     * @param message The message to send
     * @exception APIException is not connected
     */
    public void send(String topic, String message) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        try {
            // If the topic has an alias, the wire form "!alias" is sent; otherwise the name is
            // sent unchanged.
            getTransport().send(theAliasTable.mapToAlias(topic), message);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    /**
     * Sends a TopicMessage.<br>
     * If the topic has an alias, the message topic is replaced with the alias before sending.
     */
    public void sendTopicMessage(TopicMessage topicMessage) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        String topicName = topicMessage.getTopic();
        // Changes the caller's message in place. For example, "prices" aliased as "7" leaves the
        // message with topic "!7" after sending.
        if (theAliasTable.hasMappingForTopic(topicName)) {
            topicMessage.setTopic(theAliasTable.mapToAlias(topicName));
        }
        
        try {
            getTransport().sendTopicMessage(topicMessage);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    public void sendMessage(TopicMessage topicMessage, MessageType messageType) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        String topicName = topicMessage.getTopic();
        if (theAliasTable.hasMappingForTopic(topicName)) {
            topicMessage.setTopic(theAliasTable.mapToAlias(topicName));
        }

        try {
            getTransport().sendMessage(topicMessage, messageType);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    /**
     * Performs a fetch on the head of the topic specified.<br>
     * Requires server protocol version 3 or later.
     *
     * @param topic The name of the topic to fetch
     * @exception APIException is not connected
     */
    public void fetch(String topic) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);
        
        // Checked before sending. An older server raises a RuntimeException, not an APIException.
        checkServerProtocolAtLeast(3);

        try {
            getTransport().fetch(theAliasTable.mapToAlias(topic), null);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    /**
     * Performs a fetch on the head of the topic specified and with the additional headers.<br>
     * Requires server protocol version 4 or later.
     *
     * @param topic The name of the topic to fetch
     * @param fetchHeaders Headers to be added to the fetch request
     * @exception APIException is not connected
     */
    public void fetch(String topic, String [] fetchHeaders) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        checkServerProtocolAtLeast(4);
        
        try {
            getTransport().fetch(theAliasTable.mapToAlias(topic), fetchHeaders);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    /**
     * Subscribes this client to a topic (or topic selector).
     *
     * @param topic The topic (or topic selector) to subscribe to
     * @exception APIException is not connected
     */
    public void subscribe(String topic) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        try {
            // The name is sent without alias mapping, unlike fetch and unsubscribe.
            getTransport().subscribe(topic);
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    /**
     * Unsubscribes this client from a specific topic.
     *
     * @param topic The topic to unsubscribe from
     * @exception APIException is not connected
     */
    public void unsubscribe(String topic) throws APIException {
        if (getTransport() == null)
            throw new APIException(NOT_CONNECTED);

        try {
            getTransport().unsubscribe(theAliasTable.mapToAlias(topic));
        } catch (IOException ex) {
            getTransport().close();
        }
    }

    public void setConnectionListener(DiffusionConnectionListener theConnectionListener) {
        this.theConnectionListener = theConnectionListener;
    }

    public DiffusionConnectionListener getConnectionListener() {
        return theConnectionListener;
    }

    public abstract void connect();

    public abstract DiffusionTransport getTransport();
    
    public abstract void reconnect() throws APIException;

    /**
     * Called whenever a Message is received from the server.
     */
    public void onMessage(Message message) {
        // Identify aliased (or about to be aliased) topic names and set/resolve them
        if ((message == null) || (message.getTopic() == null))
            return;
            
        // The message is split at the first '!'. "!7" resolves a known alias, while "prices!7"
        // records a new alias. A topic name containing '!' is therefore cut at that character.
        int aliasIx = message.getTopic().indexOf(ALIAS_PREFIX);
        if (aliasIx != -1) {
            MessageImpl messageImpl = (MessageImpl)message;
            String topic = message.getTopic();
	
            if (aliasIx == 0) {
                // The lookup takes the alias without its '!'. An unknown alias throws a
                // RuntimeException to the caller.
                String topicName = theAliasTable.toTopicName(topic.substring(1));
                if (topicName == null) {
                    throw new RuntimeException("Unknown topic alias \"" + topic + "\"");
                }
                messageImpl.setTopic(topicName);
            }
            else {
                String topicName = topic.substring(0, aliasIx);
                String alias = topic.substring(aliasIx + 1);
                // Records prices↔7 in both directions, then delivers the message under the plain
                // name "prices".
                theAliasTable.set(topicName, alias);
                messageImpl.setTopic(topicName);
            }
        }

        // Pass messages on to any interested subscribers' callbacks or onMessage if it's not theirs
        for (int i=0; i < theTopicListeners.size(); i++) {
            TopicListener topicListener = (TopicListener)theTopicListeners.elementAt(i);
            if (topicListener.getTopic().equals(message.getTopic())) {
                try {
                    if (topicListener.onMessage(message))
                        return;
                }
                catch ( Throwable thr ) {
                    logException(thr);
                }
	        }
        }
        try {
        	// A null connection listener causes a NullPointerException here, which is caught and
        	// logged.
        	theConnectionListener.onMessage(message);
        }
        catch ( Throwable thr ) {
            logException(thr);
        }

    }

    /**
     * Accepts information about a successfully established connection to a server.<br>
     * The connection counts as a reconnection when the client ID is the same as on the previous connection.
     *
     * @param svrDtls The connection details
     */
    public void connected(ServerDetails svrDtls) {
    	// Set first so the flag is already true during the listener callback. Reconnected is true
    	// only when the new ID equals the previous one, and it is always false on the first
    	// connection.
    	setIsConnectedToDiffusion(true);
        try {
            setIsReconnectedToDiffusion(connectedClientID != null && connectedClientID.equals(getClientID()));
            connectedClientID = getClientID();
		} catch (APIException ex) {
			// getClientID throws only without a transport; that is wrapped unchecked because this
			// callback declares no exceptions.
			throw new RuntimeException(ex.getMessage());
		}
    	// Reports the current server from the connection details, not the svrDtls argument.
    	theConnectionListener.connected(theConnectionDetails.getCurrentServerDetails());
    }

    /**
     * Called whenever a connection to a Diffusion server is terminated unexpectedly.
     * Depending on the connection details, it will execute a failover sequence to one
     * of the servers.
     * @param svrDtls
     */
    public void disconnected(ServerDetails svrDtls) {
    	isConnectedToDiffusion = false;
    	// With autoFailover, connect() takes the next entry in the server list without resetting
    	// it. In that case the connection listener is not told of the disconnect.
    	if (theConnectionDetails.isAutoFailover()) {
    		connect();
    	}
    	else {
        	theConnectionListener.disconnected(svrDtls);
    	}
    }


    /**
     *
     * @param connected Indicates whether this client has a live connection to a server
     */
    public void setIsConnectedToDiffusion(boolean connected) {
    	this.isConnectedToDiffusion = connected;
    }

    /**
     * Indicates whether connected() was called due to a reconnection
     * @param isReconnected
     */
    public void setIsReconnectedToDiffusion(boolean isReconnected) {
    	this.isReconnectedToDiffusion = isReconnected;
    }

    /**
     * Called whenever client can't connect to a Diffusion server. The exception
     * containing the reason is passed as an argument.
     * @param ex
     */
    public void errorConnecting(Exception ex) {
    	// Both flags are cleared before the listener runs, so it sees the client as disconnected.
    	isReconnectedToDiffusion = false;
    	isConnectedToDiffusion = false;
    	theConnectionListener.errorConnecting(ex);
    }

    /**
     * Called whenever a connection to a server is aborted.
     * @param svrDtls
     */
    public void connectionAborted(ServerDetails svrDtls) {
    	isReconnectedToDiffusion = false;
    	isConnectedToDiffusion = false;
    	theConnectionListener.connectionAborted(svrDtls);
    }

    /**
     * Called whenever a ping message is received from server
     * @param msg
     */
    public void onPingMessage(PingMessage msg) {
    	theConnectionListener.onPingMessage(msg);
    }

    /**
     * Called whenever server doesn't accept the credentials provided
     * @param svrDtls
     */
    public void onServerRejectedCredentials(ServerDetails svrDtls) {
    	theConnectionListener.onServerRejectedCredentials(svrDtls);
    }

    /**
     *
     * @param topicMsg
     */
    public void onMessageNotAcknowledged(TopicMessage topicMsg) {
    	theConnectionListener.onMessageNotAcknowledged(topicMsg);
    }

    /**
     * Called whenever the entire sequence of items in the connection details have been
     * exhaused.
     */
    public void onConnectionSequenceExhausted() {
    	isReconnectedToDiffusion = false;
    	isConnectedToDiffusion = false;
    	theConnectionListener.onConnectionSequenceExhausted();
     }

    /**
     * Called whenever connection details have been acquired by client
     * @param dtls
     */
    public void onConnectionDetailsAcquired(ServerDetails dtls) {
    	theConnectionListener.onConnectionDetailsAcquired(dtls);
    }

	/**
	 * Indicates whether acks are sent back to server or not.<br>
	 * Autoack property is set to true by default.
	 * @return True if acks are sent automatically, false otherwise.
	 */
    public boolean isAutoAck() {
		return isAutoAck;
	}

    /**
     * 	Sets the auto ack property of the client connection. The property is set as discussed at the {@link #isAutoAck}.
     * @param autoAck
     */
	public void setAutoAck(boolean autoAck) {
        // Applied to the live transport, if any, and stored here as well.
        if (getTransport() != null)
            getTransport().setAutoAck(autoAck);
		this.isAutoAck = autoAck;
	}

    /**
     * Called whenever the topic name is no longer valid
     */
    public void topicDeleted(String topicName) {
        // A name like "prices!7" clears that pair from the alias table and reports "prices". A name
        // without '!' is reported as received.
        String[] fields = Utility.split(topicName, ALIAS_PREFIX_STRING);
        if (fields.length > 1) {
            String topicNameToDelete = fields[0];
            String alias = fields[1];
	        // Clear alias table
	        theAliasTable.unset(topicNameToDelete, alias);
	    	if (theTopicStatusListener != null)
	    		theTopicStatusListener.topicDeleted(topicNameToDelete);
        }
        else {
        	// not the expected error format, pass up to whoever is listening.
        	if (theTopicStatusListener != null)
        		theTopicStatusListener.topicDeleted(topicName);
        }
    }

	/**
	 * @return Returns the connectionDetails.
	 */
	public ConnectionDetails getConnectionDetails() {
		return theConnectionDetails;
	}

	/**
	 * @param connectionDetails The connectionDetails to set.
	 */
	public void setConnectionDetails(ConnectionDetails connectionDetails) {
		this.theConnectionDetails = connectionDetails;
	}
	
	/**
	 * Returns the last time a client has performed an activity on the Diffusion server.
	 * @return the time of the last interaction, as reported by the transport
	 */
	public long getLastInteraction() {
		// Requires a transport; nothing here checks for one.
		return getTransport().getLastInteraction();
	}
	
	public ServiceTopicHandler createServiceTopicHandler(Message registerServiceMessage, ServiceTopicListener serviceTopicListener) throws APIException {
		// Handlers need protocol major version 4 or later; an older server raises a
		// RuntimeException.
		checkServerProtocolAtLeast(4);
		return new ServiceTopicHandlerImpl(this, registerServiceMessage, serviceTopicListener);
	}
	
	public PagedTopicHandler createPagedTopicHandler(Message pageRequestMessage, PagedTopicListener pagedTopicListener) throws APIException {
		checkServerProtocolAtLeast(4);
		return new PagedTopicHandlerImpl(this, pageRequestMessage, pagedTopicListener);
	}
	
	public TopicNotifyTopicHandler createTopicNotifyTopicHandler(Message serviceMessage, TopicNotifyTopicListener topicNotifyListener) throws APIException {
		checkServerProtocolAtLeast(4);
		return new TopicNotifyTopicHandlerImpl(this, serviceMessage, topicNotifyListener);
	}
	
	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public static Hashtable getProperties() {
		return properties;
	}

	private void checkServerProtocolAtLeast(int majorVersion) {
		// Requires a transport. Only the major version number is compared.
		if ( getTransport().getDiffusionProtocolVersion() < majorVersion )
			throw new RuntimeException("Server protocol version " + getTransport().getDiffusionProtocolVersion() + " < " + majorVersion);
	}
    /*
     * ======================================================================================================
     * Inner classes
     */

    private class AliasTable {
        /**
         * Initial capacity only; both tables grow as needed.
         */
        private final static int SIZE = 10;
    
        private final Hashtable aliasToTopic = new Hashtable(SIZE);
        private final Hashtable topicToAlias = new Hashtable(SIZE);
    
        public void set (String topicName, String alias) {
            // Setting a topic again with a new alias replaces that topic's entry, but the old
            // alias still maps to the topic in aliasToTopic.
            aliasToTopic.put(alias, topicName);
            topicToAlias.put(topicName, alias);
        }
    
        public void unset (String topicName, String alias) {
            aliasToTopic.remove(alias);
            topicToAlias.remove(topicName);
        }

        public void clear() {
            aliasToTopic.clear();
            topicToAlias.clear();
        }
    
        public boolean hasMappingForTopic(String topicName) {
            return topicToAlias.containsKey(topicName);
        }
    
        public String mapToAlias (String topicName) {
            String result = (String)topicToAlias.get(topicName);
            // "prices" aliased as "7" gives "!7". Unknown names pass through unchanged, so callers
            // need no prior lookup.
            return result != null ? ("" + ALIAS_PREFIX + result) : topicName;
        }
    
        public String toTopicName (String alias) {
            // Takes the alias without its '!' and returns null when it is unknown.
            return (String)aliasToTopic.get(alias);
        }
    }
}
