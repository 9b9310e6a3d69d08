/*
 * Five paging actions, each paired with a one-letter code and registered in declaration order with
 * ordinals 0 to 4. No lookup method is declared here, so a constant is reached through its field
 * or the protected Enum helpers.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

public final class PageOption extends Enum
{
    /**
     * Must be declared before the constants, as must values, since each constant's initializer
     * reads and increments it.
     */
    private static int ordinal = 0;
    private static final Vector values = new Vector(5);

    public static final PageOption REFRESH = new PageOption(values, "REFRESH", 'R', ordinal++);
    public static final PageOption NEXT    = new PageOption(values, "NEXT",    'N', ordinal++);
    public static final PageOption PRIOR   = new PageOption(values, "PRIOR",   'P', ordinal++);
    public static final PageOption FIRST   = new PageOption(values, "FIRST",   'F', ordinal++);
    public static final PageOption LAST    = new PageOption(values, "LAST",    'L', ordinal++);

    char theCode;

    protected PageOption(Vector values, String name, char code, int ordinal)
    {
        super(values, name, ordinal);
        theCode = code;
    }
    
    /**
     * Returns the letter given at construction, e.g. 'N' for NEXT.
     */
    public char getCode()
    {
        return theCode;
    }
}
