package com.tordetix.android;

/**
 * Facts about the device platform.
 */
public class Platform {

    public static String getGLVersion() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
