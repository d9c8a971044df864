package com.tordetix.core.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * The one socket connection to the game server, shared by all connectors (UAConnector.connection).
 * Incoming segments are queued for SegmentManager by a reader thread; outgoing ones are queued by
 * writeSegment and written by a writer thread, so the caller never blocks. The URL is
 * "socket://host:port"; the system property gamevolam.server (host:port) replaces its host and
 * port. When the socket fails or the server closes it, UAConnector.closeConnection drops it so a
 * script can connect again.
 */
public class UASocketConnection
{
    /** Toggled by the debug key sequence (UserAction); when set, outgoing segments are dropped. */
    public static boolean offlineMode;

    private Socket socket;

    private Vector outQueue = new Vector();

    private volatile boolean closed;

    public UASocketConnection(String httpURL)
        throws IOException
    {
        int i = httpURL.indexOf("://");
        String address = i < 0 ? httpURL : httpURL.substring(i + 3);
        if (address.indexOf('/') >= 0) {
            address = address.substring(0, address.indexOf('/'));
        }
        String setting = System.getProperty("gamevolam.server");
        if (setting != null) {
            address = setting;
        }
        int colon = address.lastIndexOf(':');
        socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    /**
     * Starts reading and writing on the connection.
     */
    public void start()
    {
        Thread reader = new Thread(new Runnable() {
            public void run()
            {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int len = in.readInt();
                        short type = in.readShort();
                        int serial = in.readInt();
                        byte[] payload = new byte[len - 6];
                        in.readFully(payload);
                        SegmentManager.addSegment(new UASegment(type, serial, payload));
                    }
                }
                catch (IOException e) {
                    lost();
                }
            }
        }, "UASocketReader");
        Thread writer = new Thread(new Runnable() {
            public void run()
            {
                try {
                    OutputStream out = socket.getOutputStream();
                    while (true) {
                        UASegment seg;
                        synchronized (outQueue) {
                            while (outQueue.isEmpty() && !closed) {
                                outQueue.wait();
                            }
                            if (closed) {
                                return;
                            }
                            seg = (UASegment) outQueue.remove(0);
                        }
                        out.write(seg.toFrame());
                        out.flush();
                    }
                }
                catch (Exception e) {
                    lost();
                }
            }
        }, "UASocketWriter");
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    /**
     * The socket failed or the server closed it: drop the shared connection.
     */
    private void lost()
    {
        if (!closed && UAConnector.connection == this) {
            UAConnector.closeConnection();
        }
        else {
            close();
        }
    }

    public void close()
    {
        closed = true;
        synchronized (outQueue) {
            outQueue.notifyAll();
        }
        try {
            socket.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Sends a segment on the shared connection. Called from the game and loader threads.
     */
    public static void writeSegment(UASegment seg)
    {
        UASocketConnection c = UAConnector.connection;
        if (offlineMode || c == null) {
            return;
        }
        synchronized (c.outQueue) {
            c.outQueue.addElement(seg);
            c.outQueue.notifyAll();
        }
    }

}
