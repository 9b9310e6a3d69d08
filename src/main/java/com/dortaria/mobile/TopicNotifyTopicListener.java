/*
 * Callbacks for topic notifications: a topic added with its definition, removed by name, or
 * updated with new properties.
 */
package com.dortaria.mobile;

import java.util.Hashtable;

public interface TopicNotifyTopicListener
{
    void topicAdded(String name,
                    TopicDefinition td);
    
    void topicRemoved(String name);
    
    void topicUpdated(String name,
                      Hashtable properties);
}
