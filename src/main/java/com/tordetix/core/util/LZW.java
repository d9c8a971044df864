package com.tordetix.core.util;

/**
 * LZW compression of the version list sent upstream (ResourceManager.syncVersion).
 */
public class LZW
{
    /**
     * Always returns null, which means "send uncompressed": the only caller,
     * ResourceManager.syncVersion, then writes the compressed flag as false and sends the plain
     * data. No compressed format is defined between client and server.
     */
    public static byte[] compress(byte[] data)
    {
        return null;
    }

}
