package com.tordetix.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture: pixels of width x height, uploaded on bind and released on destroy.
 */
public abstract class GLTexture {

    public int width;
    public int height;
    public int textureID;
    public boolean loaded;

    public abstract void bind(GL10 gl);

    public abstract void destroy(GL10 gl);
}
