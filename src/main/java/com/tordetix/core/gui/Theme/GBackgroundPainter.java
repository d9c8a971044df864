/*
 * Abstract base for objects that paint a widget's background onto a Graphics.
 */
package com.tordetix.core.gui.Theme;

import com.tordetix.core.gui.GWidget;

import javax.microedition.lcdui.Graphics;

/**
 * 背景绘制工具
 */
public abstract class GBackgroundPainter
{
	public abstract void draw(GWidget widget, Graphics g);
}
