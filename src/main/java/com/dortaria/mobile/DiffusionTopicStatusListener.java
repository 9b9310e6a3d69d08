package com.dortaria.mobile;

/**
 * Callback for status changes of topics the client is subscribed to.
 */
public interface DiffusionTopicStatusListener {
    /**
     * topicDeleted - A subscribed topic has been deleted
     */
    void topicDeleted(String topicName);
}
