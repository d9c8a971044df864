package com.tordetix.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Decompression of the packed resources (ETF scripts, compressed .ak entries). The container is
 * recognised by its first bytes: gzip, zlib, or else raw deflate.
 */
public class Zip
{
    /**
     * Inflates gzip (starts 1F 8B), zlib (CMF method 8 and a header checksum divisible by 31) or,
     * failing both, raw deflate data. Raw deflate data can look like a zlib header by chance, so
     * when zlib decoding fails the data is tried once more as raw deflate. A null argument throws
     * NullPointerException; corrupt data throws IOException.
     */
    public static byte[] inflate(byte[] data)
        throws IOException
    {
        if (data.length >= 2 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        if (data.length >= 2 && (data[0] & 0x0F) == 8
                && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0) {
            try {
                return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
            }
            catch (IOException e) {
                // not zlib after all: fall through to raw deflate
            }
        }
        return readAll(new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true)));
    }

    private static byte[] readAll(InputStream in)
        throws IOException
    {
        try {
            return ByteStream.getBytesFromInput(in);
        }
        finally {
            in.close();
        }
    }

}
