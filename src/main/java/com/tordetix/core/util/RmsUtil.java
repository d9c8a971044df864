package com.tordetix.core.util;

import com.tordetix.android.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-record persistent stores (the MIDP RMS replacement), one byte array per store name: the
 * file GameActivity.baseDir/store, replaced through a temporary file and a rename.
 */
public class RmsUtil
{
    /**
     * Returns the bytes saved under the store name, or null when none were saved.
     */
    public static byte[] loadRMSFile(String store)
        throws IOException
    {
        File file = new File(GameActivity.baseDir, store);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return ByteStream.getBytesFromInput(in);
        }
        finally {
            in.close();
        }
    }

    /**
     * Replaces the bytes saved under the store name.
     */
    public static void saveRMSFile(String store, byte[] data)
        throws IOException
    {
        File tmp = new File(GameActivity.baseDir, store + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        }
        finally {
            out.close();
        }
        if (!tmp.renameTo(new File(GameActivity.baseDir, store))) {
            throw new IOException("cannot replace " + store);
        }
    }

}
