/*
 * Packs the same text three ways with java.util.zip, gzip, zlib through a default Deflater and raw
 * deflate through a Deflater with nowrap set, and checks that Zip.inflate gives back the original
 * bytes each time, so one entry point serves all three formats.
 */
package com.tordetix.core.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Zip.inflate recognises each of the three containers by its first bytes.
 */
public class ZipTest
{
    /**
     * Repeated words give each compressor something to shrink.
     */
    private static final byte[] PLAIN = "ETF1 script image, packed and unpacked again. ETF1 ETF1 ETF1"
        .getBytes();

    @Test
    public void inflatesGzip()
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(PLAIN);
        gz.close();
        assertArrayEquals(PLAIN, Zip.inflate(out.toByteArray()));
    }

    @Test
    public void inflatesZlib()
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater());
        z.write(PLAIN);
        z.close();
        assertArrayEquals(PLAIN, Zip.inflate(out.toByteArray()));
    }

    @Test
    public void inflatesRawDeflate()
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream raw = new DeflaterOutputStream(out,
            new Deflater(Deflater.DEFAULT_COMPRESSION, true));
        raw.write(PLAIN);
        raw.close();
        assertArrayEquals(PLAIN, Zip.inflate(out.toByteArray()));
    }

}
