/*
 * Topic message made of a topic name, a body byte array, optional user headers, an acknowledgement
 * request and an encoding. The body is set whole from bytes or UTF-8 text, or built record by
 * record with putRecord, which joins fields with FIELD_DELIM and records with RECORD_DELIM.
 * setAckRequired draws IDs from a counter shared by every instance, and toString renders topic,
 * headers and body as readable text with the delimiters spelled out.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.internal.Codecs;
import com.dortaria.mobile.internal.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class TopicMessage
{
    /**
     * Byte placed between fields of one record, while RECORD_DELIM separates records; both are
     * compile-time constants, which lets encodeCharInto use them as switch labels.
     */
    public static final byte FIELD_DELIM = 0x02;
    public static final byte RECORD_DELIM = 0x01;

    /**
     * Class-wide counter starting at 0, so IDs differ across messages until the int wraps, after
     * which they turn negative and carry a leading minus sign.
     */
    private static int theNextAckID;

    private String theTopic;
    private byte[] theMessage = null;
    private Vector theHeaders = null;

    private String theAckID = null;
    private boolean isAckRequired = false;
    private int theTimeout = 0;

    private EncodingValue theEncoding = EncodingValue.NONE;

    public TopicMessage(String theTopic)
    {
        this.theTopic = theTopic;
        // An empty body rather than null lets putRecord start the first record without a leading
        // RECORD_DELIM.
        theMessage = new byte[0];
    }

    public TopicMessage(String aTopic, String message)
    {
        theTopic = aTopic;
        // Encoded as UTF-8, the charset asString decodes.
        setMessage(message);
    }
    
    public TopicMessage(String aTopic, byte[] message)
    {
        theTopic = aTopic;
        // Stores the caller's array without copying; a null array makes putRecord, asString and
        // toString throw NullPointerException.
        this.theMessage = message;
    }

    /**
     * Copies the current bytes, adds RECORD_DELIM only if they are non-empty, then writes the
     * items with FIELD_DELIM between them. A body "a" with items "b", "c" becomes a 0x01 b 0x02 c.
     * An empty items array still appends RECORD_DELIM to a non-empty body.
     */
    public void putRecord(byte[][] items)
        throws APIException
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(theMessage);

            if (bos.size() > 0)
            {
                bos.write(RECORD_DELIM);
            }

            for (int i = 0; i < items.length; i++)
            {
                if (i > 0)
                {
                    bos.write(FIELD_DELIM);
                }

                bos.write(items[i]);
            }

            theMessage = bos.toByteArray();
        }
        catch (IOException e)
        {
            // OutputStream.write(byte[]) declares IOException, so the catch is needed to compile;
            // ByteArrayOutputStream writes to memory, and any message is rethrown as APIException.
            throw new APIException(e.getMessage());
        }
    }

    public void putRecord(String[] stringItems)
        throws APIException
    {
        byte[][] items = new byte[stringItems.length][];
        for (int i = 0; i < stringItems.length; ++i)
        {
            // Each item is encoded as UTF-8.
            items[i] = Utility.toBytes(stringItems[i]);
        }
        putRecord(items);
    }

    
    /**
     * Returns the topic to which this message belongs.
     * 
     * @return the topic 
     */
    public String getTopic()
    {
        return theTopic;
    }
       
    void setTopic(final String topicName)
    {
        theTopic = topicName;
    }
    
    public String asString()
    {
        try
        {
            // Every Java platform must support UTF-8, so the catch exists only because the
            // constructor declares the checked exception; it is rethrown unchecked so callers need
            // not declare it.
            return new String(theMessage, "UTF-8");
        }
        catch(UnsupportedEncodingException ueex)
        {
            throw new RuntimeException(ueex.getMessage());
        }
    }

    public byte[] asBytes()
    {
        // Returns the internal array itself, so writing into it changes this message.
        return theMessage;
    }
    
    public void setMessage(String aNewString)
    {
        try
        {
            // A null string throws NullPointerException here.
            this.theMessage = aNewString.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException ueex)
        {
            throw new RuntimeException(ueex.getMessage());
        }
    }
    
    public void setMessage(byte[] aNewBytes)
    {
        this.theMessage = aNewBytes;
    }

    /**
     * Sets the "user headers" for this message.
     * 
     * @param theHeaders String vector
     */
    public void setUserHeaders(Vector theHeaders)
    {
        // Keeps the caller's Vector, so a later addUserHeader appends into that same Vector.
        this.theHeaders = theHeaders;
    }

    /**
     * Returns a vector of the headers associated with this message.
     * 
     * @return the vector of headers
     */
    public Vector getUserHeaders()
    {
        // Null until headers are set or one is added.
        return theHeaders;
    }

    /**
     * Adds an extra user header to the message. 
     * @param newHeader the header to add.
     */
    public void addUserHeader(String newHeader)
    {
        // The Vector is created on the first added header.
        if (theHeaders == null)
            theHeaders = new Vector(2);

        theHeaders.addElement(newHeader);
    }

    public String setAckRequired(int ms)
    {
        isAckRequired = true;
        // The counter is written in base 32, so the first ID is "0" and counter value 40 gives
        // "18" (1 x 32 + 8). Each call takes a new ID and replaces any earlier one on this
        // message.
        theAckID = Integer.toString(theNextAckID++, 32);
        this.theTimeout = ms;
        return theAckID;
    }

    public int getTimeout()
    {
        return theTimeout;
    }

    public String getAckID()
    {
        return theAckID;
    }

    public boolean isAckRequired()
    {
        return isAckRequired;
    }

    public void setEncoding(EncodingValue ev)
    {
        // On rejection the exception leaves the previous encoding, NONE by default, in place.
        if(!Codecs.canHandle(ev))
        {
            throw new IllegalArgumentException("Cannot handle encoding = " + ev);
        }
        this.theEncoding = ev;
    }

    public EncodingValue getEncoding()
    {
        return theEncoding;
    }

    public String toString()
    {
        // For topic "t", headers "h1", "h2" and body a 0x01 b, the output is
        // "[Topic=t][h1<FD>h2<RD>]a<RD>b". The header block is left out when headers are null or
        // empty, and each header is cast to String, so a non-String header throws
        // ClassCastException.
        StringBuffer output = new StringBuffer();

        output.append("[Topic=").append(theTopic).append("]");
        
        if( (theHeaders != null) && (theHeaders.size() > 0) )
        {
           output.append("[");
           
            for (int i = 0; i < theHeaders.size(); i++)
            {
                if (i > 0)
                {
                    output.append("<FD>");
                }

                output.append((String)theHeaders.elementAt(i));
            }

            output.append("<RD>]");
        }

        for (int i = 0; i < theMessage.length; i++)
        {
            encodeCharInto(theMessage[i], output);
        }        

        return output.toString();
    }

    private void encodeCharInto(
      byte b, 
      StringBuffer dest)
    {
        switch (b)
        {
            case FIELD_DELIM:
                dest.append("<FD>");
                break;

            case RECORD_DELIM:
                dest.append("<RD>");
                break;

            default:
                // Each byte becomes one char without decoding, so multi-byte UTF-8 text shows as
                // separate characters, and a negative byte sign-extends to a char between U+FF80
                // and U+FFFF.
                dest.append((char) b);
                break;
        }
    }
}
