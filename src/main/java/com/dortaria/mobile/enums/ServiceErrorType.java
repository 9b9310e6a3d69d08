/*
 * Error categories, each with a short text code. They are kept both in the usual registration list
 * and in a code-to-constant table filled by the constructor. parse turns a code back into its
 * constant and returns null for any code it does not know, rather than falling back to UNKNOWN.
 */
package com.dortaria.mobile.enums;

import java.util.Hashtable;
import java.util.Vector;

public final class ServiceErrorType extends Enum
{
    /**
     * Must be initialized before the constants below, since each constructor puts into it; a
     * constant built while it was still null would fail.
     */
    private static final Hashtable enumsByCode = new Hashtable();
    private static final Vector values = new Vector(6);
    private static int ordinal = 0;

    public static final ServiceErrorType SERVICE   = new ServiceErrorType(values, "SERVICE",   "SRV", ordinal++);
    public static final ServiceErrorType DUPLICATE = new ServiceErrorType(values, "DUPLICATE", "DUP", ordinal++);
    public static final ServiceErrorType TIMEOUT   = new ServiceErrorType(values, "TIMEOUT",   "TIM", ordinal++);
    public static final ServiceErrorType INVALID   = new ServiceErrorType(values, "INVALID",   "INV", ordinal++);
    public static final ServiceErrorType USER      = new ServiceErrorType(values, "USER",      "USR", ordinal++);
    public static final ServiceErrorType UNKNOWN   = new ServiceErrorType(values, "UNKNOWN",   "",    ordinal++);

    private final String theCode;

    protected ServiceErrorType(Vector values, String name, String code, int ordinal)
    {
        super(values, name, ordinal);
        theCode = code;
        // A later constant with an equal code would replace the earlier one in this table. The
        // codes listed here are all different.
        enumsByCode.put(code, this);
    }
    
    public String getCode()
    {
        return theCode;
    }
    
    public static ServiceErrorType parse(String code)
    {
        // Hashtable rejects null keys, so parse(null) throws NullPointerException from
        // containsKey.
        return enumsByCode.containsKey(code) ? (ServiceErrorType) enumsByCode.get(code) : null;
    }
}
