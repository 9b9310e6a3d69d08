/*
 * Message contract covering the topic name, raw bytes, headers and records with their counts,
 * flags for delta and the various load kinds, and acknowledgement ID, timeout and request.
 */
package com.dortaria.mobile;

public interface Message
{
    String getTopic();

    byte[] asBytes();

    String[] getHeaders();
    
    boolean isDeltaMessage();
    
    Record[] getRecords();
    int getNumberOfRecords();
    int getNumberOfHeaders();
    
    boolean isServiceLoad();
    
    boolean isTopicNotifyLoad();
    
    boolean isPagedLoad();
    
    boolean isInitialTopicLoad();
    
    boolean getAckRequired();
    
    String getAckID();
    
    int getAckTimeout();
    
    String setAckRequired(int timeout);
}
