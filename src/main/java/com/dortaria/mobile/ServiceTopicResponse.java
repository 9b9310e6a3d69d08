/*
 * Response to a service request: handler, response type, message and request id.
 */
package com.dortaria.mobile;

public interface ServiceTopicResponse
{
    ServiceTopicHandler getHandler();
    
    String getResponseType();
    
    Message getResponseMessage();
    
    String getRequestId();
}
