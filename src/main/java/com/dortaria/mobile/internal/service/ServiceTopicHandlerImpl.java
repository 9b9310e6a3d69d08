package com.dortaria.mobile.internal.service;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.ServiceTopicHandler;
import com.dortaria.mobile.ServiceTopicListener;
import com.dortaria.mobile.ServiceTopicResponse;
import com.dortaria.mobile.TopicListener;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.enums.MessageType;
import com.dortaria.mobile.enums.ServiceErrorType;
import com.dortaria.mobile.internal.MessageImpl;
import com.dortaria.mobile.internal.Utility;

import java.util.Vector;

/**
 * This class represents a topic handler, which allows listeners to be notified of service
 * responces.
 *
 */
public final class  ServiceTopicHandlerImpl implements ServiceTopicHandler, TopicListener {

    /**
     * The request identifier.  This is incremented each time a new request
     * identifier is generated, to identify each request.
     */
    private int theLastRequestNumber;

    /**
     * The diffusion client to which this Service connects.
     */
    private final AbstractDiffusionClient theClient;

    /**
     * The message identifying this topic and any supporting information to use
     * it.
     */
    private final Message theServiceLoadMessage;

    /**
     * Notified of every service response and error for this topic. A failure in serviceResponse is
     * logged, while a failure in serviceError is rethrown as an APIException and then logged by
     * onMessage.
     */
    private final ServiceTopicListener theListener;

    /**
     * The topic descriptor for this topic.
     */
    private final String theTopic;

    /**
     * The type of this topic.
     */
    private final String theServiceType;

    /**
     * The message to describe the request.
     */
    private final MessageImpl theServiceData;

    /**
     * Constructs an instance of this class.
     *
     * @param diffusionClient - this is used to send the request to the server.
     * @param message - the message to define the additional data for initalising the handler.
     * @param listener - the listener to notify of service responses and errors.
     */
    public ServiceTopicHandlerImpl(
            final AbstractDiffusionClient diffusionClient,
            final Message message,
            final ServiceTopicListener listener) {
        theClient = diffusionClient;
        theServiceLoadMessage = message;
        theListener = listener;
        theTopic = theServiceLoadMessage.getTopic();
        // Header 0 is the load type and header 1 is the service type. The headers sliced from
        // index 2 become the user headers of the service data.
        theServiceType = theServiceLoadMessage.getHeaders()[1];
        final String[] usersHeaders = Utility.slice(message.getHeaders(), 2);

        // The body of the service data is the load message's bytes.
        theServiceData = new MessageImpl(
                theTopic,
                MessageType.TOPIC_LOAD_MESSAGE,
                usersHeaders,
                message.asBytes());
        diffusionClient.insertTopicListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public String getTopic() {
        return theTopic;
    }

    /**
     * {@inheritDoc}
     */
    public AbstractDiffusionClient getConnection() {
        return theClient;
    }

    /**
     * {@inheritDoc}
     */
    public String getServiceType() {
        return theServiceType;
    }

    /**
     * {@inheritDoc}
     */
    public Message getServiceData() {
        return theServiceData;
    }


    /**
     * {@inheritDoc}
     */
    public String request(
            final String requestType,
            final TopicMessage data) throws APIException {
        // The generated identifier is returned so that the caller can match it with getRequestId
        // on the response or error.
        String requestID = getNextRequestId();
        request(requestID, requestType, data);
        return requestID;

    }

    /**
     * {@inheritDoc}
     */
    public void request(
            final String requestID,
            final String requestType,
            final TopicMessage data) throws APIException {
        // Only the request type is checked. requestID is sent as given, and a null data message
        // fails when its bytes are read.
        if (requestType == null) {
            throw new APIException("No request identifier");
        }

        TopicMessage request = new TopicMessage(getTopic(), data.asBytes());
        // The server reads header 0 as the request type and header 1 as the request identifier.
        // User headers follow in their original order.
        Vector reqHeaders = new Vector();
        reqHeaders.addElement(requestType);
        reqHeaders.addElement(requestID);

        // Having added the request type and request identifier, add any headers the user supplied.
        final Vector userHeaders = data.getUserHeaders();
        // A null user header list is treated as empty.
        for (int i = 0; userHeaders != null && i < userHeaders.size(); i ++) {
            reqHeaders.addElement(userHeaders.elementAt(i));
        }
        request.setUserHeaders(reqHeaders);
        theClient.sendMessage(request, MessageType.COMMAND);
    }

    /**
     * {@inheritDoc}
     */
    public String getNextRequestId() {
        // The lock keeps concurrent callers from incrementing the counter together and getting the
        // same identifier.
        synchronized(this) {
            theLastRequestNumber ++;
            // Identifiers are written in base 32, starting at "1". For example, 10 gives "a", 31
            // gives "v" and 32 gives "10". Past 2147483647 the counter wraps to a negative value,
            // and identifiers start with "-".
            return Integer.toString(theLastRequestNumber, 32);
        }
    }

    /**
     * This class receives notification of a service respond at the subscribed level
     * against the services this handler subscribes to. This must be called only with
     * COMMAND message types.
     *
     * @param message the command message, which holder a request identifier,
     * the data necessary to identify the response (usually the transaction type and transaction
     * identifier), and the response data.
     * @return always <code>true</code>.
     */
    public boolean onMessage(final Message message) {
        try {

            final String[] headers = message.getHeaders();
            // the first header is the response type.
            final String type = headers[0];

            // Fewer than two headers raises ArrayIndexOutOfBoundsException, which is logged below
            // like any other failure.
            final String requestId = headers[1];
            if (requestId == null) {
                throw new APIException("Command notification has no request identifier");
            }
            // Only the exact type "!ERR" is routed as an error. Any other type is treated as a
            // normal response.
            if (ServiceTopicErrorImpl.ERROR_RESPONSE_TYPE.equals(type)) {
                handleErrorResponse(message, requestId);
            } else {
                handleResponse(type, requestId, message);
            }
        } catch (Throwable t) {
            // Every failure, including one rethrown from serviceError, ends here and is logged,
            // never thrown to the client.
            theClient.logException(t);
        }
        // Returns true whatever the outcome.
        return true;
    }

    /**
     * Handles the case where the message was a response to a service request.
     * @param type - the response type.
     * @param requestId - the request identifier.
     * @param message - the message containing optional response data.
     * @throws APIException - an error has occurred.
     */
    private void handleResponse(
            final String type,
            final String requestId,
            final Message message) throws APIException {
        // The type and request identifier are dropped, so the response message holds only headers
        // 2 onward.
        final String[] userHeaders = Utility.slice(message.getHeaders(), 2);
        final MessageImpl responseMessage = new MessageImpl(
                theTopic,
                MessageType.DELTA_MESSAGE,
                userHeaders,
                message.asBytes());
        try {
            ServiceTopicResponse responseDetails = new ServiceTopicResponseImpl(
                    this,
                    requestId,
                    type,
                    responseMessage);
            // Listener failures here are logged and not rethrown, unlike in handleErrorResponse.
            theListener.serviceResponse(responseDetails);
        } catch (Throwable t) {
            // Don't throw errors from the listener back to the user.
            theClient.logException(t);
        }
    }

    /**
     * Handle a response from the service that denotes an error.
     * @param message - the message from the service.
     * @param requestId - the request identifier for this response.
     * @throws APIException - if an error occurs during processing.
     */
    private void handleErrorResponse(
            final Message message,
            final String requestId) throws APIException {
        // The third header is the error type.
        final String errorTypeString = message.getHeaders()[2];
        // The error type is header 2. A message with fewer than three headers fails with
        // ArrayIndexOutOfBoundsException before this check.
        if (errorTypeString == null) {
            throw new APIException("Error reply has no error type " + message);
        }
        // Parse the error type.
        final ServiceErrorType errorType = ServiceErrorType.parse(errorTypeString);

        // The first record is a list of the error message and optional disgnostic
        // information.
        final Record[] records = message.getRecords();
        if (records.length < 1) {
            throw new APIException("Error reply has no error message " + message);
        }
        // The first record's fields are, in order: the error message, an optional exception
        // message and optional further details. Fields beyond the third are ignored.
        final Object[] fields = records[0].getFields();
        if (fields.length < 1) {
            throw new APIException("Error reply has no error message " + message);
        }
        // Each field used is cast to String, so a field of any other type raises
        // ClassCastException.
        final String errorMessage = (String) fields[0];
        ServiceTopicErrorImpl serviceError = new ServiceTopicErrorImpl(
                this, requestId, errorType, errorMessage);
        if (fields.length > 1) {
            final String exceptionMessage = (String) fields[1];
            serviceError.setExceptionMessage(exceptionMessage);
        }
        if (fields.length > 2) {
            final String furtherInfo = (String) fields[2];
            serviceError.setAdditonalDetails(furtherInfo);
        }
        try {
            theListener.serviceError(serviceError);
        } catch (Throwable t) {
            // Only the listener's message is kept in the APIException, and onMessage then logs it.
            throw new APIException(t.getMessage());
        }
    }

}
