/*
 * Keeps one connection to a Diffusion server and sends byte requests to, and receives byte
 * responses from, a single service topic. The server URL comes from host, and the app key is sent
 * as credentials when it is given. A call to connectToTopic registers this object as the
 * connection listener. connected() then marks the shared flag and subscribes to the topic. When
 * the server answers with a service-load message, onMessage stores a request handler for that
 * topic and tells the external listener. Only after that can sendMessage issue requests through
 * the handler, and serviceResponse passes non-empty replies to the ServicesListener. Disconnects,
 * aborts, rejected credentials and connect errors all clear the flag, so the next send tries to
 * connect again.
 */
package com.valtero.texasholdem.diffusion;

import android.util.Log;

import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.APIException;
import com.dortaria.mobile.ConnectionDetails;
import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.MalformedURLException;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.ServerDetails;
import com.dortaria.mobile.ServiceTopicError;
import com.dortaria.mobile.ServiceTopicHandler;
import com.dortaria.mobile.ServiceTopicListener;
import com.dortaria.mobile.ServiceTopicResponse;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.URL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiffusionConnector implements DiffusionConnectionListener, ServiceTopicListener {

	private final String host;
	private final String topicName;
	private final String requestType;
	private final String appKey;
	/**
	 * Receives the raw bytes of each non-empty service response. It is set through the raw-typed
	 * accessors below.
	 */
	private ServicesListener<byte[]> listener;
	/**
	 * Told of connection failures and loss, and of readiness once the topic's handler exists. It
	 * is not told from connected().
	 */
	private DiffusionConnectionListener externalListener;
	private final String LOG_TAG = "diffusion";
	/**
	 * Handlers keyed by topic name. onMessage writes them and sendMessage reads them, so a send
	 * before the service-load message finds none.
	 */
	private Map<String, ServiceTopicHandler> serviceTopicHandlers = new ConcurrentHashMap<String, ServiceTopicHandler>();
	/**
	 * This is true from the connected() callback until any failure or disconnect callback. It
	 * gates both connectToTopic and sendMessage.
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);

	private final DiffusionClient diffusionClient = new DiffusionClient();

	public DiffusionConnector(String host, String topicName, String requestType, String appKey){
		super();
		this.host = host;
		this.topicName = topicName;
		this.requestType = requestType;
		this.appKey = appKey;
	}

	/**
	 * Does nothing while the flag is set, so repeated calls do not start a second connection.
	 */
	public void connectToTopic(){
		if (!connected.get()) {
			Log.i(LOG_TAG, "Connecting to diffusion");
			ConnectionDetails connectionDetails = createConnectionDetails();

			diffusionClient.setConnectionDetails(connectionDetails);
			diffusionClient.setConnectionListener(this);

			diffusionClient.connect();
		}
	}

	public void unsubscribe(){
		try {
			diffusionClient.unsubscribe(topicName);
		} catch (APIException e) {
			Log.e(LOG_TAG,"Could not unsubscribe to topic", e);
		}
	}

	private ConnectionDetails createConnectionDetails() {
		URL url = null;
		try {
			url = new URL(host);
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Malformed URL", e);
		}
		ServerDetails serverDetails = new ServerDetails(url);
		ConnectionDetails connectionDetails = new ConnectionDetails(serverDetails);
		// With a null app key, no credentials are attached to the connection.
		if(appKey != null){
			DiffusionClientCredentials credentials = new DiffusionClientCredentials(appKey, "");
			connectionDetails.setCredentials(credentials);
		}
		return connectionDetails;
	}

	/**
	 * Connects first if needed. If the flag is still false after that attempt, the bytes are not
	 * sent or queued. The reply arrives later through serviceResponse, not as a return value.
	 */
	public void sendMessage(byte bytes[]){
		Log.i(LOG_TAG, "Send message called");
		if (!connected.get()){
			connectToTopic();
		}
		if(connected.get()){
			Log.i(LOG_TAG, "Sending message " + bytes.length + " bytes");
			try{
				TopicMessage outboundMessage = new TopicMessage(topicName, bytes);
				ServiceTopicHandler theHandler = serviceTopicHandlers.get(topicName);
				if(theHandler!=null){
					// The request is tagged with requestType and sent through the handler created
					// for this topic.
					theHandler.request(requestType, outboundMessage);
				}else{
					Log.w(LOG_TAG, "Diffusion communication error: topic handler not setup yet");
				}
			} catch (APIException e){
				Log.e(LOG_TAG, "Diffusion API exception", e);
			}
		}
	}

	/**
	 * Only service-load messages are handled and all others are ignored. A handler is stored even
	 * for a topic other than topicName, but only the configured topic notifies the external
	 * listener.
	 */
	public void onMessage(final Message message) {
		if ( message.isServiceLoad() ){
			try{
				String topic = message.getTopic();
				Log.i(LOG_TAG, "Received service load message with topic " + topic);
				if ( !topic.equals(topicName)) {
					Log.w(LOG_TAG, "Topic of the received service load message ("+topic+") is not equal with topic name for this diffusion connector " + topicName);
				}
				ServiceTopicHandler h = serviceTopicHandlers.get(topic);
				if (null != h){
					Log.i(LOG_TAG, "Topic handler for topic " + topic + " already exists, will overrite it!");
				}
				// A repeated service-load message for the same topic replaces the earlier handler.
				serviceTopicHandlers.put(topic, diffusionClient.createServiceTopicHandler(message, this));
				Log.i(LOG_TAG, "Saved topic handler for topic " + topic);
				// The outside listener hears of the connection once requests can be sent.
				if (null != externalListener && topic.equals(topicName)){
					externalListener.connected(diffusionClient.getConnectionDetails().getCurrentServerDetails());
				}
			} catch (APIException e){
				Log.e(LOG_TAG, "Error at onMessage: ", e);
			}
		}
	}

	public void errorConnecting(final Exception er) {
		Log.e(LOG_TAG, "Error connecting: ", er);
		if (null != externalListener){
			externalListener.errorConnecting(er);
		}
		connected.set(false);
	}

	public void onMessageNotAcknowledged(final TopicMessage topicMsg) {
		Log.w(LOG_TAG, "Msg not acknowledged: " + topicMsg);
	}

	public void onPingMessage(final PingMessage aMsg) {
		Log.i(LOG_TAG, "Ping message: " + aMsg);
	}

	public void onConnectionDetailsAcquired(ServerDetails details) {
		Log.i(LOG_TAG, "Connection details acquired: " + details);
	}

	public void onConnectionSequenceExhausted() {
		Log.w(LOG_TAG, "onConnectionSequenceExhausted()");
	}


	public ServicesListener getListener() {
		return listener;
	}

	public void setListener(ServicesListener listener) {
		this.listener = listener;
	}

	@Override
	public void serviceError(final ServiceTopicError serviceTopicError) {
		Log.w(LOG_TAG, "Service topic error: " + serviceTopicError.getErrorMessage());
	}

	@Override
	public void serviceResponse(final ServiceTopicResponse stResponse) {
		Message msg = stResponse.getResponseMessage();
		int msgSize = msg.asBytes().length;
		Log.i(LOG_TAG, "Message received with size: " + msgSize + " on topic: " + msg.getTopic());
		// Empty responses are dropped, so the listener only sees payloads of one or more bytes.
		if (0 != msgSize){
			if (null != listener){
				listener.update(msg.asBytes());
			}
		}
	}

	@Override
	public void connected(ServerDetails details) {
		Log.i(LOG_TAG, "Connected");
		// The flag is set before subscribing, so sends made between here and the service-load
		// message log a missing-handler warning instead of sending.
		connected.set(true);
		try {
			diffusionClient.subscribe(topicName);
		} catch (APIException e) {
			Log.e(LOG_TAG, "Error subscribing: ", e);
		}
	}

	@Override
	public void connectionAborted(ServerDetails details) {
		Log.w(LOG_TAG, "Connection aborted");
		if (null != externalListener){
			externalListener.connectionAborted(details);
		}
		connected.set(false);
	}

	@Override
	public void disconnected(ServerDetails details) {
		Log.w(LOG_TAG, "Disconnected");
		if (null != externalListener){
			externalListener.disconnected(details);
		}
		connected.set(false);
	}

	@Override
	public void onServerRejectedCredentials(ServerDetails details) {
		Log.w(LOG_TAG, "Server rejected credentials");
		if (null != externalListener){
			externalListener.onServerRejectedCredentials(details);
		}
		connected.set(false);
	}

	public void setConnectionListener(DiffusionConnectionListener listener){
		this.externalListener = listener;
	}
}
