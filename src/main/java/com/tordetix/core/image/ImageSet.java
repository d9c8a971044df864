package com.tordetix.core.image;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image set class, supports for tiled and pip formatted image sets.
 */
public class ImageSet {
	/**Tiles.*/
	public Image[] 	img;
	/**PIP.*/
	public PipImage pipImg;
	/**Tile num.*/
	protected int	tileNum;
	/**X,Y,W,H coded as 16bit in long. 2bit of image index + 14bit of X + 16bit of Y +16bit of Width + 16bit of Height*/
	protected long[] tileRects;
	Hashtable transBuffer;
	private float scale = 1;
	private GLTextureWrapper texture;
	
	public ImageSet(byte[] buf) throws IOException {
		// PNG or JPEG signature: load as a single plain image
		if (buf[0] == -119 && buf[1] == 80 && buf[2] == 78 && buf[3] == 71
				|| buf[0] == -1 && buf[1] == -40 && buf[2] == -1
				&& buf[3] == -32) {
			Image img = Image.createImage(buf, 0, buf.length);
			// Raw bytes are kept only in OpenGL mode, for the GLBitmap built in bindTexture.
			if (Canvas.openglMode) sourceData = buf;
			initSimpleFrameSet(img, img.getWidth(), img.getHeight(), 1, 1);
		} else {
			pipImg = new PipImage(new ByteArrayInputStream(buf));
			// Outside OpenGL mode a merged PIP becomes plain tiles. pipImg is nulled so drawFrame
			// takes the tile path.
			if (pipImg.isMergeImage() && !Canvas.openglMode) {
				initMergPip(pipImg);
				pipImg = null;
			}
		}
	}
	
	private byte[] sourceData;
	
	public void resize(int iwidth, int iheight) {
		// Only tile sets can be resized. One factor, taken from frame 0's unscaled width, scales
		// both axes.
		if (pipImg != null) throw new IllegalArgumentException();
		scale =((float)iwidth) /((tileRects[0] >> 16) & 0xFFFFL);
	}
	
	/**
	 * Note the parameter order: countY comes before countX. Tiles run row by row, countX per row.
	 */
	public void initSimpleFrameSet(Image img, int w, int h, int countY, int countX) {
		this.img = new Image[]{
			img	
		};
		tileNum = countX * countY;
		tileRects = new long[tileNum];
		long rx;
		long ry;
		long rw = w;
		long rh = h;
		for (int i = 0; i < tileNum; i++) {
			rx = i % countX * rw;
			ry = i / countX * rh;
			// Packs one tile as X<<48 | Y<<32 | W<<16 | H. For example w=32, h=16, countX=3 gives
			// tile 4 at X=32, Y=16. Image index bits stay 0 because only one image is held.
			tileRects[i] = (rx << 48) | (ry << 32) | (rw << 16) | rh;
		}
	}
	
	public void drawFrame(Graphics g, int frameIndex,int dx, int dy) {
		drawFrame(g, frameIndex, dx, dy, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawFrame(Graphics g, int frameIndex,int dx, int dy,int trans) {
		drawFrame(g, frameIndex, dx, dy, trans, Graphics.TOP | Graphics.LEFT);
	}
	
	public void drawFrame(Graphics g, int frameIndex,  int dx, int dy,int trans,boolean isMirror) {
		if( isMirror ){
			drawFrame(g, frameIndex, dx, dy, trans, Graphics.TOP | Graphics.RIGHT);
		}else{
			drawFrame(g, frameIndex, dx, dy, trans, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void drawFrame(Graphics g, int frameIndex,  int dx, int dy,int trans,int anchor) {
		drawFrame(g,frameIndex,dx,dy,-1,-1,trans,anchor);
	}
	
	public void drawFrame(Graphics g, int frameIndex,  int dx, int dy,int w,int h,int trans,int anchor) {
		int mx = dx;
		int my = dy;
		if (pipImg != null) {
			try {
				pipImg.draw(g, frameIndex, dx, dy, w, h, trans, anchor);
			} catch (Exception e) {
			}	
		} else {
			long rct = tileRects[frameIndex];
			// Fields are read back as signed 16-bit. The top two bits of the X word pick the image
			// and the lower 14 bits are X.
			int sx = (short) (rct >> 48);
			int imgIdx = (sx >> 14) & 3;
			sx = sx & 0x3fff;
			int sy = (short) (rct >> 32);
			int sw = (short) (rct >> 16);
			// -1 for w or h means the tile's own size.
			if ( w == -1 )	w = sw;
			int sh = (short) (rct);
			if ( h == -1)	h = sh;
			// Transforms 4 and above swap width and height, so the anchor offsets use h
			// horizontally and w vertically.
			if( trans < 4 ){
				if ((anchor & Graphics.HCENTER) > 0)
					mx -= w / 2;
				else if ((anchor & Graphics.RIGHT) > 0)
					mx -= w;
				if ((anchor & Graphics.VCENTER) > 0)
					my -= h / 2;
				else if ((anchor & Graphics.BOTTOM) > 0)
					my -= h;	
			}else{
				if ((anchor & Graphics.HCENTER) > 0)
					mx -= h / 2;
				else if ((anchor & Graphics.RIGHT) > 0)
					mx -= h;
				if ((anchor & Graphics.VCENTER) > 0)
					my -= w / 2;
				else if ((anchor & Graphics.BOTTOM) > 0)
					my -= w;	
			}
			if (Canvas.openglMode) {
				GLGraphics gg = (GLGraphics)g;
				if( scale != 1 ){
					float oldScale = gg.getScale();
					gg.setScale(scale * oldScale);
					gg.drawTexture(texture, frameIndex,trans,mx, my,w,h);
					gg.setScale(oldScale);
				}else{
					gg.drawTexture(texture, frameIndex,trans,mx, my,w,h);
				}
			} else {
				drawPNGFrame(g, img[imgIdx], frameIndex, sx, sy, sw, sh, trans, mx, my);
			}	
		}
	}
	
	/** return image number. */
	public int getFrameCount() {
		return pipImg != null ? pipImg.getFrameCount() : tileNum;
	}

	/** return block number. */
	public int getBlockCount() {
		return pipImg != null ? pipImg.getBlockCount() : 0;
	}

	/** return frame width. */
	public int getFrameWidth(int frameIndex) {
		// A negative index gives 0. Tile sizes are multiplied by the resize scale.
		return frameIndex < 0 ? 0 : pipImg != null ? pipImg.getWidth(frameIndex)
		: scale != 1 ? (int)(((tileRects[frameIndex] >> 16) & 0xFFFFL) * scale) :
		(int) ((tileRects[frameIndex] >> 16) & 0xFFFFL);
	}
	
	/** return frame height. */
	public int getFrameHeight(int frameIndex) {
		return frameIndex < 0 ? 0 : pipImg != null ? pipImg.getHeight(frameIndex)
			:	scale != 1 ? (int)((tileRects[frameIndex] & 0xFFFFL)* scale) : 
			(int) ((tileRects[frameIndex]) & 0xFFFFL);
	}

	
	/**
	 * Draws a clipped frame of a png image, applying the transformation
	 * through cached transformed images.
	 * @param x_src The left upper corner X offset of images, not really draw up the coordinates 
	 * @param y_src The left upper corner Y offset of images, both of them formed the coordinates of origin
	 * @param width The image width susceptible section, that is width clipping
	 * @param height The image height susceptible section, that is height clipping
	 * @param transform Need image changes, currently supports mirror and rotating inversion
	 * @param x_dest The target left upper corner X coordinates of screen drawing
	 * @param y_dest The target left upper corner Y coordinates of screen drawing
	 */
	public void drawPNGFrame(Graphics g, Image image, int fid,int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest) {
		int old_clipX = g.getClipX();
		int old_clipY = g.getClipY();
		int old_clipWidth = g.getClipWidth();
		int old_clipHeight = g.getClipHeight();
		
		// transforms 4 and above swap width and height
		if( scale != 1)
		if (transform < 4)
		{
			g.clipRect(x_dest, y_dest, (int)(width * scale), (int)(height * scale));
		}
		else
		{
			g.clipRect(x_dest, y_dest, (int)(height * scale), (int)(width* scale));			
		}else
		if (transform < 4)
		{
			g.clipRect(x_dest, y_dest, width, height);
		}
		else
		{
			g.clipRect(x_dest, y_dest, height, width);			
		}

		if (transform != 0) {
			if (transBuffer == null)
				transBuffer = new Hashtable();
			// The cache key holds the frame index above three transform bits, so each frame and
			// transform pair is extracted only once. Transform 0 never uses the cache.
			Integer key = new Integer((fid << 3) | (transform & 0x7));
			Image flipImg = (Image) transBuffer.get(key);
			if (flipImg == null) {
				flipImg = Image
						.createImage(image, x_src, y_src, width, height, transform);
				transBuffer.put(key, flipImg);
			}
			g.drawImage(flipImg, x_dest, y_dest, Graphics.TOP | Graphics.LEFT,scale);
			
		} else {
			// The whole image is shifted so the source rectangle lands at the destination, and the
			// clip set above hides the rest.
			g.drawImage(image, x_dest - x_src, y_dest - y_src, Graphics.TOP
					| Graphics.LEFT,scale);
		}

		// Restores the caller's clip, which clipRect narrowed.
		g.setClip(old_clipX, old_clipY, old_clipWidth, old_clipHeight);
	}

	private void initMergPip(PipImage pipImg) {
		img = pipImg.getMergeImage();
		//u16 xy, u16 wh Storage
		int[] frameInfo = pipImg.getMergeFrameInfo();
		// Each frame uses two ints: X<<16|Y, then W<<16|H. For example 0x00100020, 0x00080004
		// gives X=16, Y=32, W=8, H=4.
		tileNum = frameInfo.length >> 1;
		tileRects = new long[tileNum];
		for (int i = 0; i < tileNum; i++) {
			long rx = (frameInfo[i << 1] >> 16) & 0xFFFF;
			long ry = (frameInfo[i << 1]) & 0xFFFF;
			long rw = (frameInfo[(i << 1) + 1] >> 16) & 0xFFFF;
			long rh = (frameInfo[(i << 1) + 1]) & 0xFFFF;
			tileRects[i] = (rx << 48) | (ry << 32) | (rw << 16) | rh;
		}
	}
	
	public void bindTexture(String atlas,String fileName) {
		if (pipImg != null) pipImg.bindTexture(atlas,fileName); else {
			// The texture is built only once. Areas are defined in tile order, so an area's index
			// equals its frame index.
			if (texture == null) {
				int[][] pos = new int[img.length][];
				GLBitmap[] bmps = new GLBitmap[img.length];
				for (int i = 0; i < img.length;i++) bmps[i] = new GLBitmap(img[i].getBitmap(),sourceData,true);
				texture = new GLTextureWrapper(GLTextureManager.registerDynamicImage(atlas,fileName, bmps,pos),tileRects.length);
				for (int i = 0; i < tileRects.length;i++) {
					long rct = tileRects[i];
					int sx = (short)(rct >> 48);
					int imgIdx = (sx >> 14) & 3;
					sx = sx & 0x3fff;
					int sy = (short)(rct >> 32);
					int sw = (short)(rct >> 16);
					int sh = (short)(rct);
					// pos gives each image's origin in the atlas, and that origin is added to the
					// tile's source X and Y.
					texture.defineArea(pos[imgIdx][0] + sx,pos[imgIdx][1] + sy,sw,sh);
				}
				// After this point only the OpenGL path can draw this set, because drawPNGFrame
				// needs img.
				img = null;
			}	
		}
	}
}
