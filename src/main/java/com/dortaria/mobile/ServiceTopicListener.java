/*
 * Receives the outcome of a service request: a response or an error.
 */
package com.dortaria.mobile;

public interface ServiceTopicListener
{
    void serviceResponse(ServiceTopicResponse response);
    
    void serviceError(ServiceTopicError error);
}
