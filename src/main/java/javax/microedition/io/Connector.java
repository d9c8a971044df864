/*
 * Opens HTTP connections for the MIDP-style networking code. open wraps a new HttpURLConnection in
 * the private Http adapter, which passes each HttpConnection call straight through to it.
 * Redirects are switched off, so a 302 comes back to the caller as a response code with its
 * Location header. The request method and headers must be set before openOutputStream or
 * getResponseCode, because HttpURLConnection connects on those calls.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MIDP connection factory, reduced to HTTP: open returns an HttpConnection over HttpURLConnection
 * that does not follow redirects itself (UAConnector follows 302).
 */
public class Connector {

    private Connector() {
    }

    public static HttpConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // This is set per connection; left on, HttpURLConnection would follow the redirect itself
        // and the 302 would never reach the caller.
        conn.setInstanceFollowRedirects(false);
        return new Http(conn);
    }

    private static class Http implements HttpConnection {

        private final HttpURLConnection conn;

        Http(HttpURLConnection conn) {
            this.conn = conn;
        }

        public void setRequestMethod(String method) throws IOException {
            conn.setRequestMethod(method);
        }

        public void setRequestProperty(String key, String value) throws IOException {
            conn.setRequestProperty(key, value);
        }

        public OutputStream openOutputStream() throws IOException {
            // getOutputStream throws unless doOutput is set first.
            conn.setDoOutput(true);
            return conn.getOutputStream();
        }

        public int getResponseCode() throws IOException {
            return conn.getResponseCode();
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(conn.getInputStream());
        }

        public String getHeaderField(String name) throws IOException {
            return conn.getHeaderField(name);
        }

        public void close() throws IOException {
            conn.disconnect();
        }
    }
}
