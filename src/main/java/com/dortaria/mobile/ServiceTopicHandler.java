/*
 * Service topic handle giving its data, type and connection, and sending requests either returning
 * a request id or taking one from the caller.
 */
package com.dortaria.mobile;

public interface ServiceTopicHandler
{
    Message getServiceData();
    
    String getServiceType();
    
    AbstractDiffusionClient getConnection();
    
    String getNextRequestId();
    
    String request(String requestType, TopicMessage message)
        throws APIException;
            
    void request(String requestId, String requestType, TopicMessage message)
        throws APIException;
}
