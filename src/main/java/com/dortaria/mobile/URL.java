package com.dortaria.mobile;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents a URL in a very simple form.
 */
public final class URL {

    public static final String SCHEME_HTTPC  = "httpc";
    public static final String SCHEME_HTTPCS = "httpcs";
    public static final String SCHEME_DPT    = "dpt";
    public static final String SCHEME_DPTS   = "dpts";

    /**
     * Marker stored for an option written without '='. getOptionsString tests for it by reference
     * (==), so such keys are printed bare.
     */
    public static String NO_VALUE = "";

    private static final char EQUALS = '=';
    private static final char SEMICOLON = ';';
    private static final String PORT_NUMBER_SET  = "0123456789";
    /**
     * Characters accepted in a host. The first character outside this set ends the host: ':'
     * starts a port, '/' a path, ';' the options.
     */
    private static final String HOSTNAME_SET     = "0123456789.abcdefghijklmnoppqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-" + PORT_NUMBER_SET;

    private final String scheme;
    private final String host;
    /**
     * -1 means no port was given, and toString then omits the port.
     */
    private int portNumber = -1;
    private String path;
    private Hashtable options;

    /**
     * Construct a URL object from a string of the form:
     * <pre>scheme://host[:port][/path][;option=value]</pre>
     * @param rawUrlStr
     * @throws MalformedURLException
     */
    public URL(String rawUrlStr) throws MalformedURLException
    {
        String urlStr = rawUrlStr.trim();   
        int index = urlStr.indexOf("://");

        // scheme and host
        if (index < 0)
        {
            throw new MalformedURLException("URL is missing scheme component");
        }
        // The scheme is everything before the first "://" and is not checked against the SCHEME_
        // constants.
        scheme = urlStr.substring(0, index);
        urlStr = urlStr.substring(index + "://".length());
        
        // find either the end of the host or the beginning of the port number
        index = findNextCharNotIn(urlStr, HOSTNAME_SET);
        // -1 means the rest is all host characters, so nothing follows the host and the other
        // fields keep their defaults.
        if (index == -1)
        {
            host = urlStr;
            return;
        }
        host = urlStr.substring(0, index);
        // From here urlStr is non-empty, because index pointed at a character, so charAt(0) below
        // is in range.
        urlStr = urlStr.substring(index);
        
        // port number (optional)
        if (urlStr.charAt(0) == ':')
        {
            urlStr = urlStr.substring(1);
            index = findNextCharNotIn(urlStr, PORT_NUMBER_SET);
            if (index == -1)
            {
                portNumber = Integer.parseInt(urlStr);
                return;
            }
            int portStrLen = index == -1 ? urlStr.length() : index;
            portNumber = Integer.parseInt(urlStr.substring(0, portStrLen), 10);
            urlStr = urlStr.substring(index);
        }
        
        // path (optional)
        if (urlStr.charAt(0) == '/')
        {
            urlStr = urlStr.substring(1);
            index = urlStr.indexOf(';');
            // The path runs up to the first ';' and excludes the leading '/'. It may itself
            // contain '/' and other characters.
            path = index == -1 ? urlStr : urlStr.substring(0, index);
            // Leaves urlStr starting at the ';', or empty.
            urlStr = urlStr.substring(path.length());
        }
        else
        {
            path = null;
        }
        
        // no more components to look for
        if ((urlStr.length() <= 0) || (urlStr.charAt(0) != ';'))
        {
            return;
        }
        
        // parse options
        options = parseOptionString(urlStr.substring(1));
    }
    
    /**
     * Splits on every ';' and hands each segment to parseOptionEntry. An empty segment, as from a
     * trailing ';', becomes an empty key, and a key seen twice keeps its last value.
     */
    private static Hashtable parseOptionString(String rawUrlStr)
    {
        String urlStr = rawUrlStr;
        Hashtable result = new Hashtable();
        int index = urlStr.indexOf(SEMICOLON);
        while (index != -1)
        {
            parseOptionEntry(urlStr.substring(0, index), result);
            urlStr = urlStr.substring(Math.min(index + 1, urlStr.length()));
            index = urlStr.indexOf(SEMICOLON);
        }
        parseOptionEntry(urlStr, result);
        return result;
    }
    
    private static void parseOptionEntry(String entryStr, Hashtable result)
    {
        // Only the first '=' splits the entry, so "a=b=c" maps a to "b=c".
        int index = entryStr.indexOf(EQUALS);
        if (index == -1)
        {
            result.put(entryStr, NO_VALUE);
        }
        else
        {
            result.put(entryStr.substring(0, index), entryStr.substring(index + 1));
        }
    }
    
    /**
     * Linear scan that returns the index of the first character of urlStr not found in chars. It
     * returns -1 when every character is in the set, including when urlStr is empty.
     */
    private static int findNextCharNotIn(String urlStr, String chars)
    {
        for (int i = 0; i < urlStr.length(); i++)
        {
            if (chars.indexOf(urlStr.charAt(i)) == -1)
            {
                return i;
            }
        }
        return -1;
    }
    
    public String toString()
    {
        StringBuffer result = new StringBuffer(scheme + "://" + host);
        if (portNumber != -1)
        {
            result.append(":" + portNumber);
        }
        if (path != null)
        {
            result.append("/" + path);
        }
        // Option order follows Hashtable enumeration, not input order, so the rebuilt string can
        // list options differently from the parsed one.
        if (options != null)
        {
            result.append(getOptionsString());
        }
        return result.toString();
    }
    
    public String getScheme()
    {
        return scheme;
    }

    public String getHost()
    {
        return host;
    }

    public String getPath()
    {
        return path;
    }

    public int getPortNumber()
    {
        return portNumber;
    }
    
    /**
     * Returns the internal table itself, or null when the URL had no options, so changes made to
     * it show up in toString.
     */
    public Hashtable getOptions()
    {
        return options;
    }
    
    public String getOptionsString()
    {
        if (options == null)
        {
            return "";
        }
        
        StringBuffer result = new StringBuffer();
        Enumeration e = options.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String value = (String) options.get(key);
            result.append(';');
            // Identity check: only the NO_VALUE instance stored by parseOptionEntry is printed
            // without '='.
            if (value == NO_VALUE)
            {
                result.append(key);
                continue;
            }

            result.append(key).append('=').append(value);
        }
        return result.toString();
    }
}
