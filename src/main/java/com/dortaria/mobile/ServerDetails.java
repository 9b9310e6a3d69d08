/*
 * Server address checked on construction: the URL must use one of four allowed schemes and name a
 * port, otherwise a RuntimeException is thrown. A non-empty path is passed to setTopics from
 * BaseServerDetails, and the URL is kept for getUrl and toString.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.internal.BaseServerDetails;
import com.dortaria.mobile.internal.Utility;

import java.util.Hashtable;

public final class ServerDetails extends BaseServerDetails
{
    private static final Hashtable legalSchemes = new Hashtable(4);

    static
    {
      // Each scheme is stored as both key and value, which is what lets the constructor test
      // membership with Hashtable.contains, since contains searches values.
      final String[] schemes = new String[]{"dpt", "dpts", "httpc", "httpcs"};
      for(int i = 0 ; i < schemes.length ; i++)
      {
          legalSchemes.put(schemes[i], schemes[i]);
      }
    }
    
    private URL url;
    
    public ServerDetails(URL url)
    {
        super();
        // A null URL or a null scheme ends in NullPointerException here rather than the
        // RuntimeException below.
        if (!legalSchemes.contains(url.getScheme()))
        {
            throw new RuntimeException("Unspported URL scheme " + url.getScheme());
        }
        // A port number of -1 is taken to mean no port was given.
        if (url.getPortNumber() == -1)
        {
            throw new RuntimeException("No port number specified in URL " + url);
        }
        this.url = url;
        final String path = url.getPath();
        if (path != null && path.length() > 0)
        {
            setTopics(path);
        }
    }
    
    public URL getUrl()
    {
        return url;
    }

    public String toString()
    {
        return Utility.toHashtable(new Object[]{"url", url,
                                                "super", super.toString()}).toString();
    }
}
