/*
 * Holds a server ping's timestamp string and queue size, both final and set once in the
 * constructor.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.internal.Utility;

/**
 * Data holder for a server ping.
 */
public final class PingMessage
{
    private final String theTimestamp;
    private final int theQueueSize;

    public PingMessage(String timestamp, 
                       int queueSize)
    {
        theTimestamp = timestamp;
        theQueueSize = queueSize;
    }

    public String getTimestamp()
    {
        return theTimestamp;
    }

    public int getQueueSize()
    {
        return theQueueSize;
    }

    public String toString()
    {
        // Built from alternating name and value entries; concatenating with an empty string turns
        // the int queue size into a String.
        return Utility.toHashtable(new Object[]{"timeStamp", getTimestamp(),
                                                "queueSize", "" + getQueueSize()}).toString();
    }
}
