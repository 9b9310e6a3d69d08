package com.dortaria.mobile;

/**
 * Every callback has an empty body, so subclasses override only the ones they need.
 */
public abstract class SimpleConnectionListener implements DiffusionConnectionListener 
{
    public void connected() {}
    public void disconnected() {}
    public void errorConnecting(Exception ex) {}
    public void connectionAborted() {}
    public void onMessage(Message message) {}
    public void onMessageNotAcknowledged(TopicMessage message) {}
    public void onServerRejectedCredentials() {}
    public void onPingMessage(PingMessage message) {}
}
