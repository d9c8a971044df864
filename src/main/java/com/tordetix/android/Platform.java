package com.tordetix.android;

/**
 * Facts about the device platform.
 */
public class Platform {

    /**
     * No OpenGL here: the GL-named classes draw on android.graphics.Canvas.
     */
    public static String getGLVersion() {
        return "android.graphics.Canvas";
    }
}
