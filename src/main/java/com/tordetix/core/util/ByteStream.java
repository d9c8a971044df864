package com.tordetix.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Stream helpers for the engine's file formats.
 */
public class ByteStream
{
    /**
     * Reads the stream to its end and returns every byte read. The stream is not closed.
     */
    public static byte[] getBytesFromInput(InputStream in)
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads a string written by the resource tools: an unsigned 16-bit byte length, then the bytes.
     * The bytes are decoded as UTF-8 leniently: malformed sequences become U+FFFD instead of
     * failing, and the modified UTF-8 that DataOutputStream.writeUTF writes decodes the same way
     * for every character except NUL and supplementary characters.
     */
    public static String readUTF(DataInputStream dis)
        throws IOException
    {
        int len = dis.readUnsignedShort();
        byte[] data = new byte[len];
        dis.readFully(data);
        try {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IOException(e.toString());
        }
    }

}
