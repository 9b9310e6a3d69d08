package com.dortaria.mobile.internal.service;

import com.dortaria.mobile.Message;
import com.dortaria.mobile.ServiceTopicHandler;
import com.dortaria.mobile.ServiceTopicResponse;
import com.dortaria.mobile.internal.Utility;

/**
 * This class represents a response to a request to a service. The request will
 * have been processed with no errors, but the request may have returned some
 * information.
 *
 */

public final class ServiceTopicResponseImpl implements ServiceTopicResponse {


    /**
     * The handler which created this response.
     */
    private final ServiceTopicHandler theHandler;

    /**
     * The request identifier of the request.
     */
    private final String theRequestId;

    /**
     * The type of the response.
     */
    private final String theResponseType;

    /**
     * The message which was returned by the server.
     */
    private final Message theResponseMessage;

    /**
     * Constructs an instance of this class.
     *
     * @param handler - the handler which created this response
     * @param requestId - the request identifier.
     * @param responseType - the response type.
     * @param responseData - the optional data from the server
     *
     */
    public ServiceTopicResponseImpl(
            final ServiceTopicHandler handler,
            final String requestId,
            final String responseType,
            final Message responseData) {
        // The response message has already lost the type and request identifier headers, so only
        // the user headers remain in it.
        theHandler = handler;
        theRequestId = requestId;
        theResponseType = responseType;
        theResponseMessage = responseData;
    }

    /**
     * {@inheritDoc}
     */
    public ServiceTopicHandler getHandler() {
        return theHandler;
    }

    /**
     * {@inheritDoc}
     */
    public String getResponseType() {
        return theResponseType;
    }

    /**
     * {@inheritDoc}
     */
    public String getRequestId() {
        return theRequestId;
    }

    /**
     * {@inheritDoc}
     */
    public Message getResponseMessage() {
        return theResponseMessage;
    }

    /**
     * Overriding the toString method.
     * @return - the service status from the server.
     */
    public String toString() {
        // Calls the handler for the service type, so toString needs a non-null handler. The
        // message is printed through its own toString.
        return Utility.toHashtable(new Object[] {
            "serviceType", theHandler.getServiceType(),
            "requestId", theRequestId,
            "responseType", theResponseType,
            "responseMessage", theResponseMessage
        }).toString();
    }

}
