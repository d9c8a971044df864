package com.tordetix.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One network message, both ways: an outgoing segment is built with the write methods, an
 * incoming one is read with the read methods. Also the factory for HTTP connections used by
 * UAConnector.
 * <p>
 * Frame on the socket, all big-endian: int len (bytes after this field), short type, int serial,
 * payload. In the payload a String is as DataOutputStream.writeUTF writes it (u16 length, UTF-8),
 * bytes are an int length and the bytes, shorts are a short count and the shorts, a boolean is one
 * byte. Each new segment takes the next serial; server pushes carry serial 0.
 */
public class UASegment
{
    private static int nextSerial;

    /** Message type (an OpCode), or -1 for an error reply. */
    public int type;

    /** Request serial; UAConnector.sendRequest returns it. */
    public int serial;

    /** Set by the handler that consumed an incoming segment; starts false. */
    public boolean handled;

    private ByteArrayOutputStream bos;

    private DataOutputStream dos;

    private byte[] data;

    private int pos;

    public UASegment(int type)
    {
        this.type = type;
        synchronized (UASegment.class) {
            serial = ++nextSerial;
        }
        bos = new ByteArrayOutputStream();
        dos = new DataOutputStream(bos);
    }

    /**
     * An incoming segment with its payload.
     */
    UASegment(int type, int serial, byte[] payload)
    {
        this.type = type;
        this.serial = serial;
        data = payload;
    }

    /**
     * The whole frame: length, type, serial, payload.
     */
    byte[] toFrame()
    {
        byte[] payload = bos.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 10);
        DataOutputStream o = new DataOutputStream(out);
        try {
            o.writeInt(payload.length + 6);
            o.writeShort(type);
            o.writeInt(serial);
            o.write(payload);
        }
        catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return out.toByteArray();
    }

    /**
     * Rewinds the read position to the start of the payload; handled is left alone.
     */
    public void reset()
    {
        pos = 0;
    }

    public byte readByte()
    {
        return data[pos++];
    }

    public int readUnsignedByte()
    {
        return data[pos++] & 0xFF;
    }

    public short readShort()
    {
        return (short) ((readUnsignedByte() << 8) | readUnsignedByte());
    }

    public int readInt()
    {
        return (readShort() << 16) | (readShort() & 0xFFFF);
    }

    public String readString()
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, pos, data.length - pos));
        try {
            String s = in.readUTF();
            pos = data.length - in.available();
            return s;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Length-prefixed byte array.
     */
    public byte[] readBytes()
    {
        int len = readInt();
        byte[] ret = new byte[len];
        System.arraycopy(data, pos, ret, 0, len);
        pos += len;
        return ret;
    }

    /**
     * Length-prefixed short array.
     */
    public short[] readShorts()
    {
        short[] ret = new short[readShort()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = readShort();
        }
        return ret;
    }

    public void writeByte(byte value)
    {
        try {
            dos.writeByte(value);
        }
        catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
    }

    public void writeBoolean(boolean value)
    {
        writeByte((byte) (value ? 1 : 0));
    }

    /**
     * Declares IOException because RoleControl catches exactly that around it.
     */
    public void writeShort(short value)
        throws IOException
    {
        dos.writeShort(value);
    }

    /**
     * Declares IOException because RoleControl catches exactly that around it.
     */
    public void writeInt(int value)
        throws IOException
    {
        dos.writeInt(value);
    }

    public void writeString(String value)
    {
        try {
            dos.writeUTF(value);
        }
        catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
    }

    /**
     * Length-prefixed byte array.
     */
    public void writeBytes(byte[] value)
    {
        try {
            dos.writeInt(value.length);
            dos.write(value);
        }
        catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
    }

    /**
     * Opens an HTTP connection to url. viaProxy (the MIDP gateway route) takes the same route: the
     * platform's own proxy settings apply to every connection.
     */
    public static HttpConnection getConnection(String url, boolean viaProxy)
        throws IOException
    {
        return Connector.open(url);
    }

}
