/*
 * Mutable width and height pair stored as shorts, both zero by default.
 */
package com.tordetix.core.gui.Utility;

public class GDimension {
	public short width = 0;

	public short height = 0;

	public GDimension() {
		width = 0;
		height = 0;
	}

	public GDimension(short width, short height) {
		this.width = width;
		this.height = height;
	}

}
