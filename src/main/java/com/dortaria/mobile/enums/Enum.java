/*
 * Base for the constant types of this package. Each subclass keeps a private Vector, and each
 * constant's constructor registers itself there after checking that its name and ordinal are
 * unused. The static get helpers search that Vector linearly by ordinal or name and throw
 * IllegalArgumentException when nothing matches. Equality, hashing and ordering all depend only on
 * the class and the ordinal.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public abstract class Enum
{
    private final String name;
    private final int ordinal;

    protected Enum(Vector values, String name, int ordinal)
    {
        this.name = name;
        this.ordinal = ordinal;
        // Checked against constants already registered, so the first of two clashing declarations
        // succeeds and the second throws, which fails the subclass's static initialization.
        if (containsOrdinal(values, ordinal) || containsName(values, name))
        {
            throw new IllegalArgumentException("Enumeration '" + name + "' with ordinal " + ordinal + " has duplicate name or ordinal");
        }
        // Registration order is declaration order, and it decides which match the get helpers find
        // first.
        values.addElement(this);
    }
    
    protected static boolean containsOrdinal(Vector v, int ordinal)
    {
        for (int i = 0; i < v.size(); i++)
        {
            Enum e = (Enum) v.elementAt(i);
            if (e.ordinal == ordinal)
            {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsName(Vector v, String name)
    {
        for (int i = 0; i < v.size(); i++)
        {
            Enum e = (Enum) v.elementAt(i);
            if (e.name.equals(name))
            {
                return true;
            }
        }
        return false;
    }
    
    protected static Enum get(Vector values, int ordinal)
    {
        for (int i = 0; i < values.size(); i++)
        {
            Enum e = (Enum) values.elementAt(i);
            if (e.ordinal == ordinal)
            {
                return e;
            }
        }
        throw new IllegalArgumentException("Ordinal " + ordinal + " not known");
    }
    
    protected static Enum get(Vector values, String name)
    {
        for (int i = 0; i < values.size(); i++)
        {
            Enum e = (Enum) values.elementAt(i);
            if (e.name.equals(name))
            {
                return e;
            }
        }
        throw new IllegalArgumentException("Name '" + name + "' not known");
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return getName();
    }

    public final boolean equals(Object o)
    {
        // Requires the same class and the same ordinal, so constants of different subclasses with
        // equal ordinals are not equal.
        return o != null && o.getClass() == getClass() && compareTo(o) == 0;
    }

    public final int hashCode()
    {
        // Consistent with equals, which also depends only on the ordinal within one class.
        return ordinal;
    }
    
    public final int compareTo(Object o)
    {
        if (o == null)
        {
            throw new ClassCastException("object is null");
        }
        if (o.getClass() != this.getClass())
        {
            throw new ClassCastException();
        }
        // Returns the other ordinal minus this one, so ordering runs opposite to ordinal order.
        // For example, a constant with ordinal 0 compared with one of ordinal 2 gives 2.
        return ((Enum) o).ordinal - ordinal;
    }
}
