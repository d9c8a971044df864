package com.tordetix.core.io;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * One network message, both ways: an outgoing segment is built with the write methods, an
 * incoming one is read with the read methods. Also the factory for HTTP connections used by
 * UAConnector.
 */
public class UASegment
{
    /** Message type (an OpCode), or -1 for an error reply. */
    public int type;

    /** Request serial; UAConnector.sendRequest returns it. */
    public int serial;

    /** Set by the handler that consumed an incoming segment; starts false. */
    public boolean handled;

    public UASegment(int type)
    {
        this.type = type;
    }

    /**
     * Rewinds the read position to the start of the payload; handled is left alone.
     */
    public void reset()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public byte readByte()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public int readUnsignedByte()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public short readShort()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public int readInt()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public String readString()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Length-prefixed byte array.
     */
    public byte[] readBytes()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Length-prefixed short array.
     */
    public short[] readShorts()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void writeByte(byte value)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void writeBoolean(boolean value)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Declares IOException because RoleControl catches exactly that around it.
     */
    public void writeShort(short value)
        throws IOException
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Declares IOException because RoleControl catches exactly that around it.
     */
    public void writeInt(int value)
        throws IOException
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void writeString(String value)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Length-prefixed byte array.
     */
    public void writeBytes(byte[] value)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Opens an HTTP connection to url, through the proxy when viaProxy is true.
     */
    public static HttpConnection getConnection(String url, boolean viaProxy)
        throws IOException
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
