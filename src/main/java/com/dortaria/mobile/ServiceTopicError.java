/*
 * Details of a failed service request: its handler, error type, request id, and exception, error
 * and additional messages.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.ServiceErrorType;

public interface ServiceTopicError
{
    ServiceTopicHandler getHandler();
    
    ServiceErrorType getErrorType();
    
    String getRequestId();
    
    String getExceptionMessage();
    
    String getErrorMessage();
    
    String getAdditionalDetails();
}
