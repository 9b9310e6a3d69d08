/*
 * Seven encoding states, each with a byte code, kept in a private registration list. They are
 * found by name, ordinal or byte through the inherited lookups, and unknown input throws
 * IllegalArgumentException.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public final class EncodingValue extends ByteEnum
{
    /**
     * Declared before the constants so it exists when their constructors register into it. The
     * Vector grows past its initial capacity of 4.
     */
    private static final Vector values = new Vector(4);

    /**
     * Ordinals run 0 to 6 in declaration order, but the byte codes do not match them; for example,
     * ENCRYPTED has ordinal 4 but byte 0x11.
     */
    public static final EncodingValue NONE                   = new EncodingValue("NONE",                  (byte) 0x00, 0);
    public static final EncodingValue ENCRYPTION_REQUESTED   = new EncodingValue("ENCRYPTION_REQUESTED",  (byte) 0x01, 1);
    public static final EncodingValue COMPRESSION_REQUESTED  = new EncodingValue("COMPRESSION_REQUESTED", (byte) 0x02, 2);
    public static final EncodingValue BASE64_REQUESTED       = new EncodingValue("BASE64_REQUESTED",      (byte) 0x03, 3);
    /**
     * Each code from here on is its *_REQUESTED counterpart plus 0x10, e.g. 0x01 + 0x10 = 0x11. No
     * method in this class converts between the two.
     */
    public static final EncodingValue ENCRYPTED              = new EncodingValue("ENCRYPTED",             (byte) 0x11, 4);
    public static final EncodingValue COMPRESSED             = new EncodingValue("COMPRESSED",            (byte) 0x12, 5);
    public static final EncodingValue BASE_64                = new EncodingValue("BASE_64",               (byte) 0x13, 6);

    private EncodingValue(String name, byte byteRepresentation, int ordinal)
    {
        super(values, name, ordinal, byteRepresentation);
    }
    
    public static EncodingValue valueOf(String name)
    {
        return (EncodingValue) get(values, name);
    }

    public static EncodingValue valueOf(int ordinal)
    {
        return (EncodingValue) get(values, ordinal);
    }

    public static EncodingValue valueOf(byte byteRepresentation)
    {
        return (EncodingValue) get(values, byteRepresentation);
    }
}
