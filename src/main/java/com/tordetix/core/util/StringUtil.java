package com.tordetix.core.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers for the GUI widgets.
 */
public class StringUtil
{
    /**
     * Wraps text into lines no wider than width pixels in the given font, breaking at '\n'. A line
     * breaks at its last space that fits (the space is dropped), or between characters in a word wider than the line;
     * a line holds at least one character.
     */
    public static String[] formatText(String text, int width, Font font)
    {
        Vector lines = new Vector();
        int start = 0;
        while (true)
        {
            int end = text.indexOf('\n', start);
            String para = end < 0 ? text.substring(start) : text.substring(start, end);
            while (font.stringWidth(para) > width && para.length() > 1)
            {
                int cut = 1;
                while (cut < para.length() && font.stringWidth(para.substring(0, cut + 1)) <= width)
                {
                    cut++;
                }
                int space = para.lastIndexOf(' ', cut);
                lines.addElement(para.substring(0, space > 0 ? space : cut));
                para = para.substring(space > 0 ? space + 1 : cut);
            }
            lines.addElement(para);
            if (end < 0)
            {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

}
