package com.tordetix.android.opengl;

import android.graphics.Bitmap;

/**
 * A Bitmap together with the encoded bytes it was decoded from, kept for re-upload.
 */
public class GLBitmap {

    final Bitmap bitmap;
    private final byte[] source;
    private final boolean flag;

    public GLBitmap(Bitmap bitmap, byte[] source) {
        this(bitmap, source, false);
    }

    /**
     * The meaning of flag is unknown; ImageSet passes true.
     */
    public GLBitmap(Bitmap bitmap, byte[] source, boolean flag) {
        this.bitmap = bitmap;
        this.source = source;
        this.flag = flag;
    }
}
