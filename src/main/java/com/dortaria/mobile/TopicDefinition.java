/*
 * Holds a topic's data type, property table and metadata string, all fixed at construction and
 * read back through getters; toString lists the three under named entries.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.internal.Utility;

import java.util.Hashtable;

public final class TopicDefinition
{
    private final TopicDataType type;
    private final Hashtable properties;
    private final String metadata;
    
    public TopicDefinition(TopicDataType type,
                           Hashtable properties,
                           String metadata)
    {
        this.type = type;
        this.properties = properties;
        this.metadata = metadata;
    }
    
    public String toString()
    {
        return Utility.toHashtable(new Object[]{"type", type,
                                                "metadata", metadata,
                                                "properties", properties}).toString();
    }
    
    public TopicDataType getType()
    {
        return type;
    }
    
    public String getMetadata()
    {
        return metadata;
    }
    
    public Hashtable getProperties()
    {
        // Returns the stored Hashtable itself, so changes made through it show up in this
        // definition; the final field only stops the reference being replaced.
        return properties;
    }
}
