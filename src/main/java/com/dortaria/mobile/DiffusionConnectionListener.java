package com.dortaria.mobile;

/**
 * All listeners to the java client Diffusion communication should implement this
 * interface, in order to listen to messages received from the Diffusion servers
 * and all relevant callback methods implemented in the platform 
 */
public interface DiffusionConnectionListener {
	
	/**
	 * Method called whenever a message is received from the Diffusion server if none
	 * of the previously defined TopicListener(s) is a match for the message received.
	 * @param msg
	 */
	public void onMessage(Message msg);
	
	/**
	 * Method called whenever a connection with a Diffusion server is established
	 * successfully. 
	 * @param svrDtls
	 */
	public void connected(ServerDetails svrDtls);

	
	/**
	 * Method called whenever a connection with a Diffusion server is ended. 
	 * @param svrDtls
	 */
	public void disconnected(ServerDetails svrDtls);

	/**
	 * Method called whenever client can't connect to a Diffusion server. The exception
	 * containing the reason is passed as an argument. 
	 * 
	 * @param ex
	 */
	public void errorConnecting(Exception ex);
	
	
	/**
	 * Called whenever a connection to a server is aborted.
	 * @param svrDtls
	 */
	public void connectionAborted(ServerDetails svrDtls);
	
	
	/**
	 * Called whenever a ping message is received from server 
	 * @param msg
	 */
	public void onPingMessage(PingMessage msg);
	
	/**
	 * Called whenever server doesn't accept the credentials provided
	 * @param svrDtls
	 */
	public void onServerRejectedCredentials(ServerDetails svrDtls);
	
	/**
	 * Called whenever a message is not acknowledged
	 * @param topicMsg
	 */
	public void onMessageNotAcknowledged(TopicMessage topicMsg);
	
	/**
	 * Called whenever the entire sequence of items in the connection details have been 
	 * exhaused.
	 */
	public void onConnectionSequenceExhausted();
	
	
	/**
	 * Called whenever server details are acquired.
	 */
	public void onConnectionDetailsAcquired(ServerDetails svrDtls);
	
}
