/*
 * Declares the subset of the MIDP HTTP connection that the game uses; Connector implements it over
 * HttpURLConnection.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * MIDP HTTP connection, reduced to the members the game uses.
 */
public interface HttpConnection {

    /**
     * Connector does not follow redirects, so getResponseCode can return this status.
     */
    public static final int HTTP_MOVED_TEMP = 302;

    public void setRequestMethod(String method) throws IOException;

    public void setRequestProperty(String key, String value) throws IOException;

    public OutputStream openOutputStream() throws IOException;

    public int getResponseCode() throws IOException;

    public DataInputStream openDataInputStream() throws IOException;

    public String getHeaderField(String name) throws IOException;

    public void close() throws IOException;
}
