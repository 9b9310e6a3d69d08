/*
 * Pairs a topic name with a handler for its messages, whose onMessage returns a boolean.
 */
package com.dortaria.mobile;

public interface TopicListener
{
    String getTopic();
    
    boolean onMessage(Message message);
}
