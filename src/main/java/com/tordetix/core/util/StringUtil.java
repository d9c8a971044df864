package com.tordetix.core.util;

import javax.microedition.lcdui.Font;

/**
 * Text helpers for the GUI widgets.
 */
public class StringUtil
{
    /**
     * Wraps text into lines no wider than width pixels in the given font, breaking at '\n'.
     */
    public static String[] formatText(String text, int width, Font font)
    {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

}
