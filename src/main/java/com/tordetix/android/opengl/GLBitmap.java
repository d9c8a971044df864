package com.tordetix.android.opengl;

import android.graphics.Bitmap;

/**
 * A Bitmap handed to GLTextureManager. The encoded source bytes are only needed for re-upload to
 * GL, which android.graphics never does.
 */
public class GLBitmap {

    final Bitmap bitmap;

    public GLBitmap(Bitmap bitmap, byte[] source) {
        this.bitmap = bitmap;
    }

    /**
     * The meaning of flag is unknown; ImageSet passes true.
     */
    public GLBitmap(Bitmap bitmap, byte[] source, boolean flag) {
        this(bitmap, source);
    }
}
