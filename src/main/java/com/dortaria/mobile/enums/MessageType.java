/*
 * Protocol message types, each with a byte code and two flags: whether the type carries a header
 * and whether it carries data. Constants register into values as they are built and are numbered
 * by the static ordinal counter, so ordinals follow declaration order from 0 to 21. Lookups by
 * name, ordinal or byte code go through the inherited helpers and throw IllegalArgumentException
 * for anything not listed.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public final class MessageType extends ByteEnum
{
    /**
     * Declared before the constants, together with the counter below, because static
     * initialization runs top to bottom and each constant's initializer reads both. The Vector
     * grows past its initial capacity of 10.
     */
    private static final Vector values = new Vector(10);
    /**
     * Incremented once per constant. Inside the constructor, the parameter of the same name
     * shadows this field.
     */
    private static int ordinal = 0;

    /**
     * Byte codes are not in declaration order; for example, TOPIC_LOAD_ACK_MESSAGE (0x1e) is
     * declared after TOPIC_STATUS_NOTIFICATION (0x23). A byte lookup therefore cannot be replaced
     * by an ordinal or offset calculation.
     */
    public static final MessageType TOPIC_LOAD_MESSAGE                   = new MessageType("TOPIC_LOAD_MESSAGE",                  (byte) 0x14, ordinal++, true,  true);
    public static final MessageType DELTA_MESSAGE                        = new MessageType("DELTA_MESSAGE",                       (byte) 0x15, ordinal++, true,  true);
    public static final MessageType SUBSCRIBE_MESSAGE                    = new MessageType("SUBSCRIBE_MESSAGE",                   (byte) 0x16, ordinal++, true,  false);
    public static final MessageType UNSUBSCRIBE_MESSAGE                  = new MessageType("UNSUBSCRIBE_MESSAGE",                 (byte) 0x17, ordinal++, true,  false);
    public static final MessageType PING_SERVER                          = new MessageType("PING_SERVER",                         (byte) 0x18, ordinal++, true,  false);
    public static final MessageType PING_CLIENT                          = new MessageType("PING_CLIENT",                         (byte) 0x19, ordinal++, true,  false);
    public static final MessageType SERVER_REJECTED_CREDENTIALS          = new MessageType("SERVER_REJECTED_CREDENTIALS",         (byte) 0x1b, ordinal++, true,  false);
    /**
     * The only type here with hasHeader false, and it also has no data.
     */
    public static final MessageType ABORT_MESSAGE_NOTIFICATION           = new MessageType("ABORT_MESSAGE_NOTIFICATION",          (byte) 0x1c, ordinal++, false, false);
    public static final MessageType FETCH_RESPONSE                       = new MessageType("FETCH_RESPONSE",                      (byte) 0x22, ordinal++, true,  true);
    public static final MessageType TOPIC_STATUS_NOTIFICATION            = new MessageType("TOPIC_STATUS_NOTIFICATION",           (byte) 0x23, ordinal++, true,  false);
    public static final MessageType TOPIC_LOAD_ACK_MESSAGE               = new MessageType("TOPIC_LOAD_ACK_MESSAGE",              (byte) 0x1e, ordinal++, true,  true);
    public static final MessageType DELTA_ACK_MESSAGE                    = new MessageType("DELTA_ACK_MESSAGE",                   (byte) 0x1f, ordinal++, true,  true);
    public static final MessageType ACK_MESSAGE                          = new MessageType("ACK_MESSAGE",                         (byte) 0x20, ordinal++, true,  true);
    public static final MessageType COMMAND                              = new MessageType("COMMAND",                             (byte) 0x24, ordinal++, true,  true);
    public static final MessageType COMMAND_LOAD                         = new MessageType("COMMAND_LOAD",                        (byte) 0x28, ordinal++, true,  true);
    public static final MessageType COMMAND_NOTIFICATION                 = new MessageType("COMMAND_NOTIFICATION",                (byte) 0x29, ordinal++, true,  true);
    
    /**
     * Each fragment code equals the code of the same-named base type plus 0x40, e.g.
     * TOPIC_LOAD_MESSAGE 0x14 + 0x40 = 0x54 and FETCH_RESPONSE 0x22 + 0x40 = 0x62.
     */
    public static final MessageType TOPIC_LOAD_MESSAGE_FRAGMENT          = new MessageType("TOPIC_LOAD_MESSAGE_FRAGMENT",         (byte) 0x54, ordinal++, true,  true);
    public static final MessageType TOPIC_LOAD_MESSAGE_ACK_FRAGMENT      = new MessageType("TOPIC_LOAD_MESSAGE_ACK_FRAGMENT",     (byte) 0x5e, ordinal++, true,  true);
    public static final MessageType DELTA_MESSAGE_FRAGMENT               = new MessageType("DELTA_MESSAGE_FRAGMENT",              (byte) 0x55, ordinal++, true,  true);
    public static final MessageType DELTA_MESSAGE_ACK_FRAGMENT           = new MessageType("DELTA_MESSAGE_ACK_FRAGMENT",          (byte) 0x5f, ordinal++, true,  true);
    public static final MessageType FETCH_RESPONSE_FRAGMENT              = new MessageType("FETCH_RESPONSE_FRAGMENT",             (byte) 0x62, ordinal++, true,  true);
    /**
     * Unlike the other fragment constants, it carries a header but no data.
     */
    public static final MessageType FRAGMENT_SEQUENCE_CANCEL             = new MessageType("FRAGMENT_SEQUENCE_CANCEL",            (byte) 0x30, ordinal++, true,  false);
    
    private boolean hasHeader;
    private boolean hasData;
    
    private MessageType(String name, byte byteRepresentation, int ordinal, boolean hasHeader, boolean hasData) 
    {
        super(values, name, ordinal, byteRepresentation);
        this.hasHeader = hasHeader;
        this.hasData = hasData;
    }

    /**
     * False for eight types: subscribe, unsubscribe, both pings, rejected credentials, abort,
     * topic status and fragment sequence cancel.
     */
    public boolean hasData()
    {
        return hasData;
    }
    
    public boolean hasHeader()
    {
        return hasHeader;
    }
    
    public static MessageType valueOf(String name)
    {
        return (MessageType) get(values, name);
    }

    /**
     * Looks up by ordinal, and an int argument lands here. To look up a byte code, pass a byte.
     */
    public static MessageType valueOf(int ord)
    {
        return (MessageType) get(values, ord);
    }

    public static MessageType valueOf(byte byteRepresentation)
    {
        return (MessageType) get(values, byteRepresentation);
    }
}
