/*
 * Before each test, starts a JDK HttpServer on a free loopback port, and stops it after. Its one
 * handler answers /old with a 302 to /new, answers /new with a fixed body, and answers anything
 * else with 404. Each test builds a UAConnector in HTTP mode and calls run on the test thread,
 * then reads the connector's state and data.
 */
package com.tordetix.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * UAConnector's HTTP mode through UASegment.getConnection against a loopback HTTP server: a 302
 * is followed to the body, any other status ends in ERROR.
 */
public class HttpRequestTest
{
    private static final byte[] BODY = "news of the day".getBytes();

    private HttpServer http;

    private String base;

    @Before
    public void setUp()
        throws IOException
    {
        // Port 0 lets the system pick a free port; base is built from the port actually bound, so
        // the Location header and the test URLs both match it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex)
                throws IOException
            {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/old")) {
                    ex.getResponseHeaders().add("Location", base + "/new");
                    // A length of -1 sends headers only, with no response body.
                    ex.sendResponseHeaders(302, -1);
                }
                else if (path.equals("/new")) {
                    ex.sendResponseHeaders(200, BODY.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(BODY);
                }
                else {
                    ex.sendResponseHeaders(404, -1);
                }
                // Closing the exchange ends the response and also closes the body stream written
                // above.
                ex.close();
            }
        });
        http.start();
    }

    @After
    public void tearDown()
    {
        http.stop(0);
    }

    @Test
    public void redirectIsFollowedToTheBody()
    {
        UAConnector c = new UAConnector(base + "/old", UAConnector.THREAD_HTTP, null, false);
        c.run();
        assertEquals(UAConnector.DOWNLOAD_STATE_OK, c.state);
        assertArrayEquals(BODY, c.lastDownloadData);
    }

    @Test
    public void otherStatusEndsInError()
    {
        // /gone matches neither known path, so the handler answers it with 404.
        UAConnector c = new UAConnector(base + "/gone", UAConnector.THREAD_HTTP, null, false);
        c.run();
        assertEquals(UAConnector.DOWNLOAD_STATE_ERROR, c.state);
    }

}
