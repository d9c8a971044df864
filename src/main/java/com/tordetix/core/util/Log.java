package com.tordetix.core.util;

/**
 * Engine log: debug lines go to System.out, exceptions print their stack trace.
 */
public class Log
{
    public static void debug(String msg)
    {
        System.out.println(msg);
    }

    public static void exception(Throwable e)
    {
        e.printStackTrace();
    }

}
