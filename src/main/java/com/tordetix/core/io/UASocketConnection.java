package com.tordetix.core.io;

import java.io.IOException;

/**
 * The one socket connection to the game server, shared by all connectors (UAConnector.connection).
 * Incoming segments are queued for SegmentManager; outgoing ones are written with writeSegment.
 */
public class UASocketConnection
{
    /** Toggled by the debug key sequence (UserAction). */
    public static boolean offlineMode;

    private String httpURL;

    public UASocketConnection(String httpURL)
        throws IOException
    {
        this.httpURL = httpURL;
    }

    /**
     * Starts reading and writing on the connection.
     */
    public void start()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void close()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Sends a segment on the shared connection. Called from the game and loader threads.
     */
    public static void writeSegment(UASegment seg)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
