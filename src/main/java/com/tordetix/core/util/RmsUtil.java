package com.tordetix.core.util;

import java.io.IOException;

/**
 * Whole-record persistent stores (the MIDP RMS replacement), one byte array per store name.
 */
public class RmsUtil
{
    /**
     * Returns the bytes saved under the store name, or null when none were saved.
     */
    public static byte[] loadRMSFile(String store)
        throws IOException
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Replaces the bytes saved under the store name.
     */
    public static void saveRMSFile(String store, byte[] data)
        throws IOException
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
