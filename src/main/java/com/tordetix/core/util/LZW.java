package com.tordetix.core.util;

import java.util.Hashtable;

/**
 * LZW compression of the version list sent upstream (ResourceManager.syncVersion).
 * <p>
 * The table starts with codes 0-255 for the single bytes. At each position the longest string in
 * the table is taken and its code written; that string plus the byte after it becomes the next
 * code (256, 257, ...) while the table holds fewer than 4096 codes, then it stays as it is.
 * Layout: the codes in order, 12 bits each, most significant bit first, so two codes fill three
 * bytes; after an odd count the last byte holds the low 4 bits of the last code and 4 zero bits.
 * A reader takes length * 8 / 12 (rounded down) codes.
 */
public class LZW
{
    /**
     * The compressed bytes, or null when they would not be shorter than data; the caller then
     * sends data as it is.
     */
    public static byte[] compress(byte[] data)
    {
        Hashtable table = new Hashtable();
        int[] codes = new int[data.length];
        int n = 0;
        int w = data.length > 0 ? data[0] & 0xFF : 0;
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xFF;
            Integer key = new Integer(w << 8 | c);
            Integer known = (Integer) table.get(key);
            if (known != null) {
                w = known.intValue();
            }
            else {
                codes[n++] = w;
                if (256 + table.size() < 4096) {
                    table.put(key, new Integer(256 + table.size()));
                }
                w = c;
            }
        }
        if (data.length > 0) {
            codes[n++] = w;
        }
        byte[] out = new byte[(n * 12 + 7) / 8];
        if (out.length >= data.length) {
            return null;
        }
        int bits = 0;
        int held = 0;
        int pos = 0;
        for (int i = 0; i < n; i++) {
            bits = bits << 12 | codes[i];
            held += 12;
            while (held >= 8) {
                held -= 8;
                out[pos++] = (byte) (bits >> held);
            }
        }
        if (held > 0) {
            out[pos] = (byte) (bits << (8 - held));
        }
        return out;
    }

}
