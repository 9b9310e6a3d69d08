/*
 * Fixed set of topic data types, each with a key, an ordinal, a short type code and a description,
 * plus lookup from type code back to its constant and a test for the four remote kinds. Constants
 * are built in textual order during class initialization, then a static block indexes each entry
 * of the shared values Vector by its code.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.Enum;

import java.util.Hashtable;
import java.util.Vector;

public final class TopicDataType extends Enum
{
    /**
     * Must be declared before the constants: static initializers run in textual order, and each
     * constant passes this Vector to the Enum constructor, which would otherwise receive null. The
     * capacity of 16 matches the sixteen constants.
     */
    private final static Vector values = new Vector(16);
    /**
     * Starts at 0 and is post-incremented by each constant, so NONE gets 0, SINGLE_VALUE 1, and so
     * on up to REMOTE_SERVICE_RELAY at 15; reordering the declarations changes these ids.
     */
    private static int ordinal = 0;

    public final static TopicDataType NONE =
        new TopicDataType(values, "NONE", ordinal++, "N", "None");
    public final static TopicDataType SINGLE_VALUE =
        new TopicDataType(values, "SINGLE_VALUE", ordinal++, "S", "Single");
    public final static TopicDataType RECORD =
        new TopicDataType(values, "RECORD", ordinal++, "R", "Record");
    public final static TopicDataType PROTOCOL_BUFFER =
        new TopicDataType(values, "PROTOCOL_BUFFER", ordinal++, "G", "Google Protocol Buffer");
    public final static TopicDataType CUSTOM =
        new TopicDataType(values, "CUSTOM", ordinal++, "U", "Custom");
    public final static TopicDataType SLAVE =
        new TopicDataType(values, "SLAVE", ordinal++, "SD", "Slave");
    public final static TopicDataType SERVICE =
        new TopicDataType(values, "SERVICE", ordinal++, "SV", "Service");
    public final static TopicDataType PAGED_STRING = 
        new TopicDataType(values, "PAGED_STRING", ordinal++, "PS", "Paged string");
    public final static TopicDataType PAGED_RECORD = 
        new TopicDataType(values, "PAGED_RECORD", ordinal++, "PR", "Paged record");
    public final static TopicDataType TOPIC_NOTIFY =
        new TopicDataType(values, "TOPIC_NOTIFY", ordinal++, "TN", "Topic Notify");
    public final static TopicDataType ROUTING = 
        new TopicDataType(values, "ROUTING", ordinal++, "RO", "Routing");
    public final static TopicDataType CHILD_LIST =
        new TopicDataType(values, "CHILD_LIST", ordinal++, "C", "Child");
    public final static TopicDataType REMOTE_CONTROL =
        new TopicDataType(values, "REMOTE_CONTROL", ordinal++, "RC", "Remote control");
    public final static TopicDataType REMOTE_SERVICE =
        new TopicDataType(values, "REMOTE_SERVICE", ordinal++, "RS", "Remote service");
    public final static TopicDataType REMOTE_CONTROL_RELAY =
        new TopicDataType(values, "REMOTE_CONTROL_RELAY", ordinal++, "RCR", "Remote control");
    public final static TopicDataType REMOTE_SERVICE_RELAY =
        new TopicDataType(values, "REMOTE_SERVICE_RELAY", ordinal++, "RSR", "Remote service");
    
    /**
     * Declared after the constants but before the static block that fills it; placed below that
     * block it would still be null when the block runs.
     */
    private static final Hashtable theEnumsByTypeCode = new Hashtable();
    
    static
    {
        for (int i = 0; i < values.size(); i++)
        {
            TopicDataType e = (TopicDataType)values.elementAt(i);
            theEnumsByTypeCode.put(e.getTypeCode(), e);
        }
    }

    private final String theTypeCode;
    private final String theDescription;

    private TopicDataType(final Vector values,
                          final String key,
                          final int id,
                          final String typeCode,
                          final String aDescription)
    {
        super(values, key, id);
        theTypeCode = typeCode;
        theDescription = aDescription;
    }

    public String getTypeCode()
    {
        return theTypeCode;
    }

    /**
     * Codes match exactly, so "SD" gives SLAVE but "sd" gives null, as does any unused code; a
     * null code makes Hashtable.get throw NullPointerException.
     */
    public static TopicDataType getByTypeCode(String typeCode)
    {
        return (TopicDataType)theEnumsByTypeCode.get(typeCode);
    }

    /**
     * Descriptions are not unique: REMOTE_CONTROL and REMOTE_CONTROL_RELAY share one, as do the
     * two remote service kinds, so only the type code identifies a constant.
     */
    public String getDescription()
    {
        return theDescription;
    }
    
    /**
     * Compares by identity against the four remote constants; every other type, ROUTING included,
     * gives false.
     */
    public boolean isRemote()
    {
        return this == REMOTE_CONTROL ||
               this == REMOTE_SERVICE ||
               this == REMOTE_CONTROL_RELAY ||
               this == REMOTE_SERVICE_RELAY;
    }
}
