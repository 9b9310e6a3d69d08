/*
 * Ordered list of field values kept in a Vector, with adding, removing, copying out and joining
 * into text. Fields are stored as Objects, but toString casts each to String, so a non-String
 * field makes it throw ClassCastException.
 */
package com.dortaria.mobile;

import java.util.Vector;

public final class Record
{
    /**
     * Shared zero-length result for getFields when the Vector is null; having no elements, it can
     * serve every such call.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];
    private final Vector theFields;
    
    public Record()
    {
        theFields = new Vector(2);
    }
    
    /**
     * Keeps the caller's Vector itself, so changes through either reference are seen by both; with
     * a null Vector, getFields and toString still work but add and remove throw
     * NullPointerException.
     */
    public Record(Vector f)
    {
        theFields = f;
    }

    public void add(Object v)
    {
        theFields.addElement(v);
    }

    /**
     * Later fields shift down one place; an index outside 0 to size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void remove(int idx)
    {
        theFields.removeElementAt(idx);
    }

    /**
     * Removes only the first equal field; nothing changes if none matches.
     */
    public void remove(Object which)
    {
        theFields.removeElement(which);
    }

    /**
     * Copies the references into a new array, so changing the array leaves the record untouched.
     */
    public Object[] getFields()
    {
        Object[] retVal;
        if(theFields == null)
        {
            retVal = EMPTY_ARRAY;
        }
        else
        {
            retVal = new Object[theFields.size()];
            for(int i = 0; i < retVal.length; i++)
            {
                retVal[i] = theFields.elementAt(i);
            }            
        }
        return retVal;
    }

    public String toString()
    {
        String rec;

        if ((theFields == null) || (theFields.size() <= 0))
        {
            rec = "Record has no fields";
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            
            for (int i = 0; i < theFields.size(); i++)
            {
                if (i > 0)
                {
                    // Fields "a", "b", "c" give "a<FD>b<FD>c", with no separator before the first
                    // or after the last.
                    sb.append("<FD>");
                }

                sb.append((String)theFields.elementAt(i));
            }
            rec = sb.toString();
        }

        return rec;
    }
}
