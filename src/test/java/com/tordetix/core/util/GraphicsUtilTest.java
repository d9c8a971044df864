/*
 * Draws GUI widgets into offscreen MIDP images under native graphics and checks pixels by colour,
 * and checks StringUtil.formatText's line breaking directly. Widgets are built with no parent from
 * an int array indexed by GWidget constants, which vmData fills with position and size; the
 * widgets also write back into that array, as the text area's line counts show. Text is
 * antialiased, so count tallies pixels whose red or blue channel leads the other two by more than
 * 0x40 instead of matching colours exactly.
 */
package com.tordetix.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.core.gui.GLabel;
import com.tordetix.core.gui.GTextArea;
import com.tordetix.core.gui.GWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.tordetix.android.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kip.gui.BackgroundBackColor;

/** Text through the GUI widgets that draw it, text wrapping, and a kip.gui background painter. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsUtilTest {
	/**
	 * Opaque ARGB values; near only tells these two apart.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	private static int[] vmData(int x, int y, int w, int h) {
		int[] d = new int[100];
		d[GWidget.GW_X] = x;
		d[GWidget.GW_Y] = y;
		d[GWidget.GW_W] = w;
		d[GWidget.GW_H] = h;
		d[GWidget.GW_ABSX] = -1;
		d[GWidget.GW_ABSY] = -1;
		return d;
	}

	/** Pixels tinted towards the given primary colour (text is antialiased) in rows y0..y1. */
	private static int count(Image img, int color, int y0, int y1) {
		int w = img.getWidth();
		// Covers rows y0 up to but not including y1 across the whole width, so y1 must not be
		// below y0.
		int[] rgb = new int[w * (y1 - y0)];
		img.getRGB(rgb, 0, w, 0, y0, w, y1 - y0);
		int n = 0;
		for (int p : rgb) {
			if (near(p, color)) n++;
		}
		return n;
	}

	private static boolean near(int p, int color) {
		int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
		// Any colour other than RED gets the blue test. For example 0xFFC02020 counts as red,
		// since 0xC0 is more than 0x20 + 0x40.
		return color == RED ? r > g + 0x40 && r > b + 0x40 : b > r + 0x40 && b > g + 0x40;
	}

	@Test
	public void labelAnd3DLabelDrawTheirText() {
		Image img = Image.createImage(200, 80);
		Graphics g = img.getGraphics();
		int[] plain = vmData(5, 5, 190, 30);
		// The plain label gets only an inset colour, so its band, rows 0 to 39, shows red and no
		// blue.
		plain[GWidget.GL_TEXT_INSETCOL] = RED;
		new GLabel(null, plain, "plain", "Hello").drawImpl(g);
		int[] outlined = vmData(5, 45, 190, 30);
		outlined[GWidget.GL_TEXT_INSETCOL] = RED;
		outlined[GWidget.GL_TEXT_BORDERCOL] = BLUE;
		GLabel label3d = new GLabel(null, outlined, "3d", "Hello");
		// IS3D is set after construction on the same array the label was given, and drawing still
		// picks it up; the outlined band then shows both colours.
		outlined[GWidget.GL_IS3D] = 1;
		label3d.drawImpl(g);
		assertTrue(count(img, RED, 0, 40) > 10);
		assertEquals(0, count(img, BLUE, 0, 40));
		assertTrue(count(img, RED, 40, 80) > 10);
		assertTrue(count(img, BLUE, 40, 80) > 10);
	}

	@Test
	public void textAreaWrapsItsTextOverLines() {
		Image img = Image.createImage(120, 200);
		int[] d = vmData(0, 0, 120, 200);
		d[GWidget.GTB_MAX_HEIGHT] = 200;
		d[GWidget.GW_FOREGROUNDCOLOR] = RED;
		GTextArea area = new GTextArea(null, d, "area");
		area.setText("one two three four five six seven eight nine ten");
		area.drawImpl(img.getGraphics());
		// Each wrapped line must leave red in its own band of one font height, and nothing red may
		// appear below the last counted line.
		int lineH = GraphicsUtil.font.getHeight();
		assertTrue(d[GWidget.GTB_TOTAL_LINES] > 2);
		for (int i = 0; i < d[GWidget.GTB_TOTAL_LINES]; i++) {
			assertTrue("line " + i, count(img, RED, i * lineH, (i + 1) * lineH) > 0);
		}
		assertEquals(0, count(img, RED, d[GWidget.GTB_TOTAL_LINES] * lineH, 200));

		// an area given its own (larger) font wraps and counts its rows in that font
		Font big = Font.getFont(0, 0, 32);
		int[] e = vmData(0, 0, 120, 200);
		e[GWidget.GTB_MAX_HEIGHT] = 200;
		GTextArea bigArea = new GTextArea(null, e, "big");
		bigArea.setFont(big);
		bigArea.setText("one two three four five six seven eight nine ten");
		// The stored line count must match formatText for the same width and font, and the shown
		// lines are the widget height divided by the font height, rounded down.
		assertEquals(StringUtil.formatText("one two three four five six seven eight nine ten", 120, big).length, e[GWidget.GTB_TOTAL_LINES]);
		assertEquals(e[GWidget.GW_H] / big.getHeight(), e[GWidget.GTB_SHOW_LINES]);
	}

	@Test
	public void formatTextBreaksAtSpacesAndLineBreaksWithinTheWidth() {
		// The width holds exactly "aaaa bbbb", so "cc" moves to the next line, and the empty line
		// between the two line breaks is kept as "".
		int w = GraphicsUtil.font.stringWidth("aaaa bbbb");
		assertArrayEquals(new String[] { "aaaa bbbb", "cc", "", "dd" },
				StringUtil.formatText("aaaa bbbb cc\n\ndd", w, GraphicsUtil.font));
		// A word wider than the line is cut between characters, at least one per line.
		String[] lines = StringUtil.formatText("abcdefgh", GraphicsUtil.font.stringWidth("abc"), GraphicsUtil.font);
		assertEquals("abcdefgh", String.join("", lines));
		for (String l : lines) {
			assertTrue(l, GraphicsUtil.font.stringWidth(l) <= GraphicsUtil.font.stringWidth("abc"));
		}
		// At width 0 the single character still makes one line.
		assertArrayEquals(new String[] { "x" }, StringUtil.formatText("x", 0, GraphicsUtil.font));
	}

	@Test
	public void backgroundPainterFillsTheWidgetOpaqueOrTranslucent() {
		Image img = Image.createImage(50, 50);
		Graphics g = img.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 50, 50);
		BackgroundBackColor painter = new BackgroundBackColor();
		// The first setup fills with 0xFF0000; a 20 by 20 widget at the origin gives exactly 400
		// red pixels in rows 0 to 24, so nothing spills past the widget.
		painter.setBackColor(true, false, 0xFF0000, 0, 0, 0);
		painter.draw(new GWidget(null, vmData(0, 0, 20, 20), "solid"), g);
		painter.setBackColor(false, false, 0, 0, 0, 0);
		// Alpha 0x80 blends blue about half over the white at 30,30, leaving red near the middle
		// of its range.
		painter.setBackModeColor(true, 0x800000FF);
		painter.draw(new GWidget(null, vmData(25, 25, 20, 20), "alpha"), g);
		assertEquals(400, count(img, RED, 0, 25));
		int[] p = new int[1];
		img.getRGB(p, 0, 1, 30, 30, 1, 1);
		// half blue over white
		assertTrue(Integer.toHexString(p[0]), (p[0] & 0xFF) == 0xFF && ((p[0] >> 16) & 0xFF) > 0x60 && ((p[0] >> 16) & 0xFF) < 0xA0);
	}
}
