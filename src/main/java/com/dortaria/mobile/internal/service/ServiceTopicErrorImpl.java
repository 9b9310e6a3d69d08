package com.dortaria.mobile.internal.service;

import com.dortaria.mobile.ServiceTopicError;
import com.dortaria.mobile.ServiceTopicHandler;
import com.dortaria.mobile.enums.ServiceErrorType;
import com.dortaria.mobile.internal.Utility;

import java.util.Hashtable;

/**
 * The implementation of the <code>ServiceTopicError</code> interface which encapsulates a error with a
 * request to a service topic.
 *
 */
public class ServiceTopicErrorImpl implements ServiceTopicError {

    /**
     * The type of message received from the Server to represent an error response.
     */
    static final String ERROR_RESPONSE_TYPE = "!ERR";

    /**
     * The handler which sent this response
     */
    private final ServiceTopicHandler theHandler;

    /**
     * The request identifier of the request.
     */
    private final String theRequestId;

    /**
     * The error message of the error.
     */
    private final String theErrorMessage;

    /**
     * Any exception message in the error.
     */
    private String theExceptionMessage = null;

    /**
     * Any further details of the error
     */
    private String theAdditionalDetails = null;

    /**
     * The type of the error.
     */
    private final ServiceErrorType theErrorType;

    /**
     * Constructs an instance of the status.
     * @param handler - the handler.
     * @param requestId - the request identifier.
     * @param errorType - the type of error.
     * @param errorMessage - the error message.
     */
    public ServiceTopicErrorImpl(
            final ServiceTopicHandler handler,
            final String requestId,
            final ServiceErrorType errorType,
            final String errorMessage) {
        // The exception message and additional details are optional. They stay null unless their
        // setters are called.
        theHandler = handler;
        theRequestId = requestId;
        theErrorType = errorType;
        theErrorMessage = errorMessage;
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
    public String getRequestId() {
        return theRequestId;
    }

    /**
     * {@inheritDoc}
     */
    public ServiceErrorType getErrorType() {
        return theErrorType;
    }

    /**
     * {@inheritDoc}
     */
    public String getErrorMessage() {
        return theErrorMessage;
    }

    /**
     * {@inheritDoc}
     */
    public String getExceptionMessage() {
        return theExceptionMessage;
    }

    /**
     * Sets any exception information included with the error.
     * @param exceptionMessage - the exception message.
     */
    public void setExceptionMessage(final String exceptionMessage) {
        theExceptionMessage = exceptionMessage;
    }

    /**
     * {@inheritDoc}
     */
    public String getAdditionalDetails() {
        return theAdditionalDetails;
    }

    /**
     * Sets any additional error details included with the error.
     * @param additonalDetails - the additional details.
     */
    public void setAdditonalDetails(final String additonalDetails) {
        theAdditionalDetails = additonalDetails;
    }

    /**
     * Overriding the toString method.
     * @return - the service status from the server.
     */
    public String toString() {
        // Calls the handler, so toString needs a non-null handler.
        Hashtable result = Utility.toHashtable(new Object[] {
            "serviceType", theHandler.getServiceType(),
            "requestId", theRequestId,
            "errorType", theErrorType,
            "errorMessage", theErrorMessage
        });
        // Optional values are added only when set, because Hashtable rejects null values.
        if (theExceptionMessage != null) {
            result.put("exceptionMessage", theExceptionMessage);
        }
        if (theAdditionalDetails != null) {
            result.put("additionalDetails", theAdditionalDetails);
        }
        return result.toString();
    }
}
