/*
 * Walks an Object array forward one element at a time, handing back null once every element has
 * been read.
 */
package com.dortaria.mobile.internal.topicnotify;

/**
 * @exclude.
 */
public final class ObjectArrayReader
{
    private final Object[] objects;
    private int index = 0;

    public ObjectArrayReader(Object[] objects)
    {
        this.objects = objects;
    }

    public boolean hasNext()
    {
        return index < objects.length;
    }

    public Object nextRecord()
    {
        // Past the end this returns null rather than throwing, so callers can test the result
        // instead of calling hasNext first.
        return (index >= objects.length) ?
            null : objects[index++];
    }

    public Object[] getRecords()
    {
        return objects;
    }
}
