/*
 * Parses the records of topic-notification messages into a TopicDefinition or a table of topic
 * properties. parseNotification reads records in a fixed order: record 0 carries the topic type
 * code, an optional record 1 carries property pairs, and an optional record 2 carries metadata.
 * The metadata cache is state shared across calls: an XML record stores its text under a name, and
 * a later reference record resolves that name from the same cache. parseUpdateNotification reuses
 * the property-pair parsing for a message whose first record holds only properties. The command
 * and notification-type codes here are the header values the handler writes and matches.
 */
package com.dortaria.mobile.internal.topicnotify;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.TopicDataType;
import com.dortaria.mobile.TopicDefinition;
import com.dortaria.mobile.enums.TopicProperty;

import java.util.Hashtable;

/**
 * @exclude.
 * Implements the read/write operations involved in Topic Notification.
 */
abstract class TopicNotifyIO
{
    /**
     * Command codes are placed first in a command message's user headers; notification codes are
     * matched against the first header of incoming delta messages.
     */
    static final String LEVEL_COMMAND = "L";
    static final String SELECT_COMMAND = "S";

    static final String ADD_NOTIFICATION_TYPE = "A";
    static final String REMOVE_NOTIFICATION_TYPE = "D";
    static final String UPDATE_NOTIFICATION_TYPE = "U";

    static TopicDefinition parseNotification(Message message, Hashtable metadataCache)
        throws APIException {
        ObjectArrayReader recordReader = new ObjectArrayReader(message.getRecords());
        Record record0 = (Record)recordReader.nextRecord();
        if (record0 == null)
        {
            throw new APIException("Message has no records");
        }

        // Only the first field of record 0 is read; it must be a type code that TopicDataType
        // recognises, or the whole notification is rejected.
        String typeString = record0.getFields()[0].toString();
        TopicDataType type = TopicDataType.getByTypeCode(typeString);
        if (type == null)
        {
            throw new APIException("Unrecognised Topic Type " + typeString);
        }

        Hashtable properties = new Hashtable();
        String metadata = null;

        // Check for a properties record
        Record record1 = (Record)recordReader.nextRecord();
        // Record 2 is read only when record 1 exists, so metadata is never taken from the second
        // record; a message with only record 0 yields empty properties and null metadata.
        if (record1 != null)
        {
            processRecord1(record1, properties);
            Record record2 = (Record)recordReader.nextRecord();

            if (record2 != null)
            {
                // Have some metadata
                metadata = processRecord2(record2, metadataCache);
            }
        }

        return new TopicDefinition(type, properties, metadata);
    }

    /**
     * A record with no fields, or with the NONE code, yields null metadata without touching the
     * cache.
     */
    private static String processRecord2(Record record2, Hashtable metadataCache) throws APIException
    {
        String metadataXML = null;
        Object[] fields = record2.getFields();
        if (fields.length >= 1)
        {
            // Codes are looked up as strings, so the field must be exactly one of the
            // single-character codes, for example "X" rather than "XML".
            String metadataTypeString = fields[0].toString();
            TopicNotifyTopicHandlerImpl.MetadataType metadataType =
                TopicNotifyTopicHandlerImpl.MetadataType.fromCode(metadataTypeString);
            if (metadataType == null)
            {
                throw new APIException("Unexpected metadata type " +
                    metadataTypeString);
            }
            switch (metadataType.getCode())
            {
                case TopicNotifyTopicHandlerImpl.MetadataType.XML_T:
                {
                    // >= 3 args
                    if (fields.length < 3)
                    {
                        throw new APIException("Unexpected number of fields: " + fields.length);
                    }
                    String metadataName = fields[1].toString();
                    metadataXML = fields[2].toString();
                    // Storing the XML here lets a later REFERENCE record with the same name
                    // resolve to it; a repeated name replaces the earlier XML.
                    metadataCache.put(metadataName, metadataXML);
                }
                break;

                case TopicNotifyTopicHandlerImpl.MetadataType.REFERENCE_T:
                {
                    if (fields.length < 2)
                    {
                        throw new APIException("Reference type has no name");
                    }
                    String metadataName = fields[1].toString();
                    // The name must have been stored by an earlier XML record in this same cache,
                    // otherwise the reference fails with an exception.
                    Object result = metadataCache.get(metadataName);
                    if (result == null)
                    {
                        throw new APIException("No metadata for reference " +
                            metadataName);
                    }
                    metadataXML = result.toString();
                }
                break;

                case TopicNotifyTopicHandlerImpl.MetadataType.NONE_T:
                    // Do nothing
                    break;

                default:
                {
                    throw new APIException("Unexpected metadata type " +
                        metadataTypeString);
                }
            }
        }
        return metadataXML;
    }

    /**
     * Fields alternate key then value, so fields [k1, v1, k2, v2] give two entries keyed by
     * TopicProperty with string values; a repeated key keeps the later value.
     */
    private static void processRecord1(Record record1, Hashtable properties) throws APIException
    {
        Object[] fields = record1.getFields();
        for(int i = 0; i < fields.length; i+=2)
        {
            String key = fields[i].toString();
            String value = fields[i+1].toString();
            // One unrecognised key rejects the whole record, although pairs read before it have
            // already been put into the table.
            TopicProperty property = TopicProperty.fromKey(key);
            if (property == null)
            {
                // Unrecognised Property key
                throw new APIException(key + " is not a valid Topic Property key");
            }

            properties.put(property, value);
        }
    }

    /**
     * Unlike parseNotification, record 0 here holds the property pairs themselves and any further
     * records are ignored.
     */
    static Hashtable parseUpdateNotification(Message message) throws APIException
    {
        ObjectArrayReader recordReader = new ObjectArrayReader(message.getRecords());
        Record record0 = (Record)recordReader.nextRecord();
        if (record0 == null)
        {
            throw new APIException("Message has no records");
        }

        Hashtable properties = new Hashtable();
        processRecord1(record0, properties);

        return properties;
    }
}
