/*
 * Extends Enum with a fixed byte code per constant, so subclasses can map wire bytes to constants
 * through get(Vector, byte), a linear search of the subclass's registration list. Enum's
 * constructor checks only names and ordinals, so if two constants shared a byte, lookup would
 * return the one registered first.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public abstract class ByteEnum extends Enum
{
    private byte byteRepresentation;
    
    protected ByteEnum(Vector values, String name, int ordinal, byte byteRepresentation)
    {
        super(values, name, ordinal);
        this.byteRepresentation = byteRepresentation;
    }
    
    public byte getByteRepresentation()
    {
        return byteRepresentation;
    }
    
    /**
     * Overloads equals for a raw byte and does not override Enum.equals(Object), so passing a
     * boxed Byte calls that method instead.
     */
    public boolean equals(byte byteRepresenation)
    {
        return byteRepresentation == byteRepresenation;
    }
    
    protected static Enum get(Vector values, byte byteRepresenation)
    {
        for (int i = 0; i < values.size(); i++)
        {
            ByteEnum e = (ByteEnum) values.elementAt(i);
            if (e.byteRepresentation == byteRepresenation)
            {
                return e;
            }
        }
        // An unknown byte throws rather than returning null.
        throw new IllegalArgumentException("Byte '" + byteRepresenation + "' not known");
    }
}
