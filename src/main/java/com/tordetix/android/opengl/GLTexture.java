package com.tordetix.android.opengl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture: pixels of width x height. Drawing is done on android.graphics, so a texture is its
 * Bitmap and bind and destroy have nothing to upload or free.
 */
public class GLTexture {

    public int width;
    public int height;
    public int textureID;
    public boolean loaded;
    public Bitmap bitmap;

    public GLTexture() {
    }

    public GLTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void bind(GL10 gl) {
    }

    public void destroy(GL10 gl) {
    }
}
