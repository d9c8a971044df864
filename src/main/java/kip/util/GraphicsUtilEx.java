/*
 * Draws one ImageSet frame at the corners of a rectangle, in variants for all four corners, the
 * top two, the bottom two, and three corners without the top-right. It also builds a copy of an
 * image that has one alpha value on every pixel.
 */
package kip.util;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtilEx extends GraphicsUtil {
	// 框的四角
	public static void DrawBoxCorner(Graphics g, int x, int y, int w, int h,
			ImageSet cornerarray, int cornerIndex, short x_off, short y_off) {
		int iconWid = cornerarray.getFrameWidth(cornerIndex);
		int iconHei = cornerarray.getFrameHeight(cornerIndex);
		// x_off and y_off are split in two: left and top corners get the half rounded down, right
		// and bottom corners the rest, so an x_off of 5 shifts the left corners by 2 and the right
		// corners by 3.
		cornerarray.drawFrame(g, cornerIndex, x + (x_off >> 1),
				 y + (y_off >> 1), 0);
		cornerarray.drawFrame(g, cornerIndex, x + w - iconWid
				+ (x_off - (x_off >> 1)), y + (y_off >> 1), 2);
		cornerarray.drawFrame(g, cornerIndex, x + (x_off >> 1),
				y + h - iconHei + (y_off - (y_off >> 1)), 1);
		cornerarray.drawFrame(g, cornerIndex, x + w - iconWid
				+ (x_off - (x_off >> 1)), y + h - iconHei
				+ (y_off - (y_off >> 1)), 3);
	}
	
	/** 框的上方两角  */
	public static void DrawBoxTopCorner(Graphics g, int x, int y,
			int w, int h, ImageSet cornerarray, int cornerIndex) {
		int iconWid = cornerarray.getFrameWidth(cornerIndex);
		int iconHei = cornerarray.getFrameHeight(cornerIndex);
		cornerarray.drawFrame(g, cornerIndex, x, y, 0);
		cornerarray.drawFrame(g, cornerIndex, x + w - iconWid, y, 2);
	}
	
	/** 框的下方两角  */
	public static void DrawBoxDownCorner(Graphics g, int x, int y,
			int w, int h, ImageSet cornerarray, int cornerIndex, int bg_x_off,int bg_y_off, short x_off) {
		int iconWid = cornerarray.getFrameWidth(cornerIndex);
		int iconHei = cornerarray.getFrameHeight(cornerIndex);
		cornerarray.drawFrame(g, cornerIndex, x + bg_x_off + (x_off >> 1), y + h
				- iconHei + bg_y_off, 1);
		// Here the remainder is subtracted, so with x_off 5 the left corner moves 2 right and the
		// right corner 3 left, pulling the pair together by x_off in total.
		cornerarray.drawFrame(g, cornerIndex, x + w - iconWid + bg_x_off - (x_off - (x_off >> 1)), y + h
				- iconHei + bg_y_off, 3);
	}
	
	// 框的三角，不含右上角
	public static void DrawBoxNoRightTopCorner(Graphics g, int x, int y, int w,
			int h, ImageSet cornerarray, int cornerIndex) {
		int iconWid = cornerarray.getFrameWidth(cornerIndex);
		int iconHei = cornerarray.getFrameHeight(cornerIndex);
		cornerarray.drawFrame(g, cornerIndex, x , y, 0);
		cornerarray.drawFrame(g, cornerIndex, x , y + h - iconHei, 1);
		cornerarray.drawFrame(g, cornerIndex, x + w - iconWid, y + h - iconHei, 3);
	}
	
	public static Image createAlphaImage(Image srcImage, int alpha) {
		int w = srcImage.getWidth();
		int h = srcImage.getHeight();
		int maxDSt = w * h;
		int[] srcRGB = new int[maxDSt];
		int[] dscRGB = new int[maxDSt];
		try {
			srcImage.getRGB(srcRGB, 0, w, 0, 0, w, h);
		} catch(Exception re) {
			// If getRGB fails, srcRGB keeps its zeros, so every output pixel comes out black at
			// the given alpha.
			re.printStackTrace();
		}
		
		for (int i = 0; i < maxDSt; ++i) {
			// Masking keeps only the RGB bits and drops any source alpha, and alpha goes into the
			// top byte, so alpha is expected in 0 to 255; 128 puts 0x80 on every pixel.
			dscRGB[i] = srcRGB[i] & 0x00ffffff;
			dscRGB[i] += alpha << 24;
		}
		return Image.createRGBImage(dscRGB, w, h, true);
	}
	
}
