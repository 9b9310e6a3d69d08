/*
 * Controls topic notifications for a connection: select applies a SelectionMode to a selection
 * string, and setNotificationDetails sets a NotificationLevel plus update and removal flags, which
 * the is and get methods report. The two nested classes, implicitly public and static as members
 * of an interface, are fixed enumerations with short string codes; each builds its constants in
 * textual order, then a static block maps each entry of its values Vector from code to constant
 * for fromCode.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.Enum;

import java.util.Hashtable;
import java.util.Vector;

public interface TopicNotifyTopicHandler
{
    boolean isNotifyingUpdate();
    
    boolean isNotifyingRemoval();
    
    NotificationLevel getNotificationLevel();
    
    AbstractDiffusionClient getConnection();

    void select(SelectionMode sm,
                String selection)
        throws APIException;
    
    void setNotificationDetails(NotificationLevel level, 
                                boolean notifyUpdate,
                                boolean notifyRemoval)
        throws APIException;
   
    /**
     * Modes used to control how new topics matching existing selections are
     * added to. 
     */
    class SelectionMode extends Enum
    {
        /**
         * This Vector, the code map and ordinal are declared before the constants: each
         * constructor call receives the Vector, ordinal must be 0 before ADD is built, and the map
         * must exist before the static block fills it.
         */
        private static final Vector values = new Vector(4);
        private static final Hashtable theCodeToEnum = new Hashtable();
        private static int ordinal = 0;
        /**
         * Ordinals run 0 to 3 in declaration order, with codes "A", "R", "D" and "X".
         */
        public static final SelectionMode ADD =
            new SelectionMode(values,"ADD", "A", ordinal++);
        /**
         * Replace currently existing set.
         */
        public static final SelectionMode REPLACE =
            new SelectionMode(values, "REPLACE", "R", ordinal++);
        /**
         * Remove these topics from currently existing set.
         */
        public static final SelectionMode REMOVE =
            new SelectionMode(values, "REMOVE", "D", ordinal++);
        /**
         * Clear out all existing selections for this client.
         */
        public static final SelectionMode CLEAR =
            new SelectionMode(values,"CLEAR", "X", ordinal++);

        static
        {
            for (int i = 0; i < values.size(); i++)
            {
                SelectionMode n = (SelectionMode)values.elementAt(i);
                theCodeToEnum.put(n.getCode(), n);
            }
        }

        public static SelectionMode fromCode(final String code)
        {
            // An unknown code such as "Z" gives null; a null code makes Hashtable.get throw
            // NullPointerException.
            return (SelectionMode)theCodeToEnum.get(code);
        }

        private final String theCode;

        private SelectionMode(final Vector values,
                              final String key,
                              final String code,
                              final int id)
        {
            super(values, key, id);
            theCode = code;
        }

        public String getCode()
        {
            return theCode;
        }
    }
    
    /**
     * NotificationLevel defines the level of information sent to the client
     * regarding topic additions and removals. 
     */
    class NotificationLevel extends Enum
    {
        /**
         * Capacity 5 matches the five levels; declared before them because each constructor
         * receives it.
         */
        private final static Vector values = new Vector(5);
        private static int ordinal = 0;

        /**
         * The two flags form a table: PROPERTIES has properties only, METADATA metadata only, FULL
         * both, while MINIMUM and NONE have neither and differ only in code and ordinal. Codes "0"
         * to "4" follow declaration order.
         */
        public final static NotificationLevel MINIMUM = 
            new NotificationLevel(values, "MINIMUM", "0", false, false, ordinal++);
        public final static NotificationLevel PROPERTIES = 
            new NotificationLevel(values, "PROPERTIES", "1", true, false, ordinal++);
        public final static NotificationLevel METADATA = 
            new NotificationLevel(values, "METADATA", "2", false, true, ordinal++);
        public final static NotificationLevel FULL = 
            new NotificationLevel(values, "FULL", "3", true, true, ordinal++);
        public final static NotificationLevel NONE = 
            new NotificationLevel(values, "NONE", "4", false, false, ordinal++);

        /**
         * Declared after the constants yet before the static block; no constructor touches it, so
         * this order works, but placed below the block it would still be null there.
         */
        private static final Hashtable theCodeToEnum = new Hashtable();

        static
        {
            for (int i = 0; i < values.size(); i++)
            {
                NotificationLevel n = (NotificationLevel)values.elementAt(i);
                theCodeToEnum.put(n.getCode(), n);
            }
        }

        public static NotificationLevel fromCode(String code)
        {
            // fromCode("2") gives METADATA; unknown codes give null, and a null code throws
            // NullPointerException.
            return (NotificationLevel)theCodeToEnum.get(code);
        }

        private final String theCode;
        private final boolean thisHasProperties;
        private final boolean thisHasMetadata;

        private NotificationLevel(final Vector values,
                                  final String key,
                                  final String code,
                                  final boolean hasProperties,
                                  final boolean hasMetadata,
                                  final int id)
        {
            super(values, key, id);
            theCode = code;
            thisHasProperties = hasProperties;
            thisHasMetadata = hasMetadata;
        }

        public String getCode()
        {
            return theCode;
        }

        public boolean hasProperties()
        {
            return thisHasProperties;
        }

        public boolean hasMetadata()
        {
            return thisHasMetadata;
        }
    }
}
