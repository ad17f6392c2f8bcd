/*
 * The constructor overwrites the static fields, so only the latest session's values are kept.
 * queryParams joins every key=value pair of the table with '&', in whatever order the Hashtable
 * enumerates them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * What the next AdLoader request sends: the ad server address (JAD attribute Ad-Server-URL; the
 * part after '?' is posted as the body) and the parameters of this session as its query.
 */
public final class AdSession
{
    static MIDlet midlet;
    static String queryParams;
    static String serverUrl;

    public AdSession(MIDlet midlet, Hashtable params)
    {
        AdSession.midlet = midlet;
        // Null when the JAD has no Ad-Server-URL attribute.
        serverUrl = midlet.getAppProperty("Ad-Server-URL");
        StringBuffer query = new StringBuffer();
        for (Enumeration keys = params.keys(); keys.hasMoreElements();)
        {
            Object key = keys.nextElement();
            // The separator goes before every pair except the first: {a=1, b=2} gives a=1&b=2.
            if (query.length() > 0)
            {
                query.append('&');
            }
            query.append(key).append('=').append(params.get(key));
        }
        queryParams = query.toString();
    }
}
