/*
 * Gives empty bodies for ten connection callbacks, so a subclass overrides only those it needs;
 * being abstract, it cannot be instantiated itself.
 */
package com.dortaria.mobile;

public abstract class SimpleConnectionListener implements DiffusionConnectionListener 
{
    public void connected(ServerDetails svrDtls) {}
    public void disconnected(ServerDetails svrDtls) {}
    public void errorConnecting(Exception ex) {}
    public void connectionAborted(ServerDetails svrDtls) {}
    public void onMessage(Message message) {}
    public void onMessageNotAcknowledged(TopicMessage message) {}
    public void onServerRejectedCredentials(ServerDetails svrDtls) {}
    public void onPingMessage(PingMessage message) {}
    public void onConnectionSequenceExhausted() {}
    public void onConnectionDetailsAcquired(ServerDetails svrDtls) {}
}
