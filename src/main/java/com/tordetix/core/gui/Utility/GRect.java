/*
 * Mutable integer rectangle whose intersection methods overwrite this rectangle in place.
 */
package com.tordetix.core.gui.Utility;

/**
 * 
 * 定义了一系列长方形操作的方法的工具类
 */
public class GRect
{
	public int x = 0;

	public int y = 0;

	public int w = 0;

	public int h = 0;

	public GRect(int x, int y, int w, int h)
	{
		super();
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * 获取两个矩形的交集并写入保存在自身中
	 * 
	 * @param otherRect
	 */
	public void getIntersectArea(GRect otherRect)
	{
		// For example, this (0,0,10,10) with the other at (5,5,10,10) gives endX and endY of 10
		// and an origin of (5,5), so the result is (5,5,5,5).
		int endX = (x + w < otherRect.x + otherRect.w) ? (x + w) : (otherRect.x + otherRect.w);
		int endY = (y + h < otherRect.y + otherRect.h) ? (y + h) : (otherRect.y + otherRect.h);

		x = x < otherRect.x ? otherRect.x : x;
		y = y < otherRect.y ? otherRect.y : y;

		// Rectangles that are disjoint or only touch, where start equals end, reset all four
		// fields to zero.
		if ((y < endY) && (x < endX))
		{
			w = endX - x;
			h = endY - y;
		}
		else
		{
			x = 0;
			y = 0;
			w = 0;
			h = 0;
		}
	}

	/**
	 * Same as the GRect overload, but takes the other rectangle's fields directly.
	 */
	public void getIntersectArea(int _x, int _y, int _w, int _h)
	{
		int endX = (x + w < _x + _w) ? (x + w) : (_x + _w);
		int endY = (y + h < _y + _h) ? (y + h) : (_y + _h);

		x = x < _x ? _x : x;
		y = y < _y ? _y : y;

		if ((y < endY) && (x < endX))
		{
			w = endX - x;
			h = endY - y;
		}
		else
		{
			x = 0;
			y = 0;
			w = 0;
			h = 0;
		}
	}

	/**
	 * Edges are inclusive: with x=0 and w=10, both 0 and 10 count as inside.
	 */
	public boolean isPointInRect(int x, int y)
	{
		return ((this.x <= x) && (this.x + w >= x) && (this.y <= y) && (this.y + h >= y));
	}

	public static boolean isPointInRect(int x1, int y1, int w1, int h1, int x2, int y2)
	{
		return ((x1 <= x2) && (x1 + w1 >= x2) && (y1 <= y2) && (y1 + h1 >= y2));
	}
}
