package com.ixmelor.volam.gamevolam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
