/*
 * Runs a JDK HttpServer on a free loopback port and drives it through the MIDP Connector and
 * HttpConnection. A GET to /old gets a 302 that the connection reports instead of following, and a
 * POST to /new sends a body that the handler records and answers with "ok". One handler serves
 * every path and chooses by path, and the shared posted buffer carries the received body back to
 * the test thread for checking.
 */
package javax.microedition.io;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

/** HttpConnection over a loopback server: a 302 comes back to the caller, who follows it. */
public class ConnectorTest {

    @Test
    public void redirectIsReturnedNotFollowedAndPostBodyArrives() throws Exception {
        final ByteArrayOutputStream posted = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().equals("/old")) {
                    ex.getResponseHeaders().add("Location", "/new");
                    // A length of -1 sends the response with no body.
                    ex.sendResponseHeaders(302, -1);
                } else {
                    // Reads at most 16 bytes in one call and records them, enough for the
                    // three-byte body posted below.
                    byte[] in = new byte[16];
                    int n = ex.getRequestBody().read(in);
                    posted.write(in, 0, n);
                    ex.sendResponseHeaders(200, 2);
                    ex.getResponseBody().write("ok".getBytes());
                }
                ex.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpConnection hc = Connector.open(base + "/old");
            hc.setRequestMethod("GET");
            // The code is 302 rather than the 200 that /new answers with, so the connection did
            // not follow Location.
            assertEquals(HttpConnection.HTTP_MOVED_TEMP, hc.getResponseCode());
            assertEquals("/new", hc.getHeaderField("Location"));
            hc.close();

            hc = Connector.open(base + "/new");
            hc.setRequestMethod("POST");
            // Method and content type are set before the output stream is opened.
            hc.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = hc.openOutputStream();
            os.write("abc".getBytes());
            os.close();
            assertEquals(200, hc.getResponseCode());
            DataInputStream in = hc.openDataInputStream();
            byte[] body = new byte[2];
            in.readFully(body);
            assertEquals("ok", new String(body));
            // The handler recorded exactly the three posted bytes.
            assertEquals("abc", posted.toString());
            hc.close();
        } finally {
            server.stop(0);
        }
    }
}
