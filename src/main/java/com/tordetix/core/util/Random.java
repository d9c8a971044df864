package com.tordetix.core.util;

/**
 * Engine random number source; java.util.Random with the MIDP-style name, so nextInt(n) gives a
 * value in [0, n).
 */
public class Random
    extends java.util.Random
{
    public Random()
    {
        super();
    }

    public Random(long seed)
    {
        super(seed);
    }

}
