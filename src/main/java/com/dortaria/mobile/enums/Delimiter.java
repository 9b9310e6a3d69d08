/*
 * Three delimiter constants, each with a byte code distinct from its ordinal. They are registered
 * in this class's own values list and looked up by name, ordinal or byte through the inherited
 * helpers.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public final class Delimiter extends ByteEnum
{
    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * each constructor adds to this Vector.
     */
    private static final Vector values = new Vector(3);

    public static final Delimiter RECORD = new Delimiter("RECORD", (byte) 1, 0);
    public static final Delimiter FIELD  = new Delimiter("FIELD", (byte) 2, 1);
    public static final Delimiter MESSAGE  = new Delimiter("MESSAGE", (byte) 0, 2);

    private Delimiter(String name, byte byteRepresentation, int ordinal)
    {
        super(values, name, ordinal, byteRepresentation);
    }
    
    public static Delimiter valueOf(String name)
    {
        return (Delimiter) get(values, name);
    }

    public static Delimiter valueOf(int ordinal)
    {
        return (Delimiter) get(values, ordinal);
    }

    /**
     * The overloads give different results for the same number: valueOf(1) takes the int overload
     * and returns FIELD by ordinal, while valueOf((byte) 1) returns RECORD by byte code.
     */
    public static Delimiter valueOf(byte byteRepresentation)
    {
        return (Delimiter) get(values, byteRepresentation);
    }
}
