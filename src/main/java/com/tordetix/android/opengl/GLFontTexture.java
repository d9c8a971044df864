/*
 * Builds an on-demand glyph atlas in one OpenGL texture and caches per-string vertex batches that
 * draw text from it. Each missing character is drawn with an Android Paint into its own bitmap,
 * packed left to right in rows at a cursor, and queued. bind, which needs a GL context, creates
 * the texture on first use and uploads the queued bitmaps. charIndices maps each UTF-16 code unit
 * to an area of the texture wrapper. String batches are kept in a ring ordered by last use, with a
 * map for lookup. When the atlas runs out of rows, all glyphs and cached batches are dropped and
 * packing restarts at the top-left.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLFontTexture extends GLTexture {
	
	/**
	 * One cached string batch, held as a node in the circular most-recently-used ring headed by
	 * bufferHead. refx and refy are the position the vertices were built at, so drawing the batch
	 * elsewhere only needs a translation.
	 */
	protected static class DrawTextBufferNode {
		public String str;
		public int refx;
		public int refy;
		public GLPaint.AtomicPaint paint;
		public GLPaint.AtomicPaint backgroundPaint;
		/**
		 * Value of GLGraphics.tick when the batch was last built or fetched; eviction compares it
		 * with the current tick.
		 */
		public int lastDrawTick;
		
		public DrawTextBufferNode next;
		public DrawTextBufferNode prev;
	}
	
	protected Typeface typeface;
	protected int fontSize;
	
	protected Paint fontPaint;
	/**
	 * Pixel height of every atlas row and glyph bitmap; baseline is the y at which text is drawn
	 * inside that cell.
	 */
	protected int lineHeight;
	protected int baseline;

	protected transient Canvas canvas;
	
	/**
	 * Packing cursor: the top-left corner of the next free glyph cell in the atlas.
	 */
	protected int currentX;
	protected int currentY;
	
	/**
	 * Glyph bitmaps waiting for upload, with their target x and y at the same index in the two
	 * lists below; pendingBitmap is the lock for all three lists.
	 */
	protected List<Bitmap> pendingBitmap = new ArrayList<Bitmap>();
	protected List<Integer> pendingBitmapX = new ArrayList<Integer>();
	protected List<Integer> pendingBitmapY = new ArrayList<Integer>();
	
	// unicode char index
	protected short[] charIndices;
	protected GLTextureWrapper wrapper;
	
	protected DrawTextBufferNode bufferHead;
	/**
	 * Nodes are looked up by string only, so one batch serves a string at any position and in
	 * either draw style.
	 */
	protected HashMap<String, DrawTextBufferNode> bufferSearchTable;
	
	public GLFontTexture(Typeface font, int fontSize, int textureWidth, int textureHeight, float scale) {
		canvas = new Canvas();
		bufferHead = null;
		bufferSearchTable = new HashMap<String, DrawTextBufferNode>();

		width = textureWidth;
		height = textureHeight;
		loaded = false;
		
		typeface = font;
		this.fontSize = fontSize;
		fontPaint = new Paint();
		fontPaint.setTypeface(typeface);
		fontPaint.setAntiAlias(true);
		fontPaint.setColor(0xffffffff);
		fontPaint.setTextSize(fontSize);
		// top is negative, so with top -20 and bottom 5 a row is 25 pixels tall and text sits at y
		// 20 inside it.
		Paint.FontMetricsInt metrics = fontPaint.getFontMetricsInt();
		lineHeight = metrics.bottom - metrics.top;
		baseline = -metrics.top;
		
		currentX = 0;
		currentY = 0;
		
		// One slot for each of the 65536 UTF-16 code units; -1 marks a code unit with no glyph in
		// the atlas yet.
		charIndices = new short[0x10000];
		Arrays.fill(charIndices, (short)-1);
		wrapper = new GLTextureWrapper(this, 100);
	}
	
	public boolean isFont(Typeface font, int fontSize) {
		return typeface == font && this.fontSize == fontSize;
	}
	
	/**
	 * Walks the ring once from the head and releases each node's GL buffers, including any outline
	 * buffers.
	 */
	protected void clearBuffer() {
		if(bufferHead != null) {
			DrawTextBufferNode ptr = bufferHead;
			do {
				GLBufferManager.release(ptr.paint.texturePointer);
				GLBufferManager.release(ptr.paint.vertexPointer);
				if(ptr.backgroundPaint != null) {
					GLBufferManager.release(ptr.backgroundPaint.texturePointer);
					GLBufferManager.release(ptr.backgroundPaint.vertexPointer);
				}
				ptr = ptr.next;
			} while(ptr != bufferHead);
			bufferHead = null;
			bufferSearchTable.clear();
		}
	}

	@Override
	public void destroy(GL10 gl) {
		// Deleting the texture needs a GL object; the cached batches are released in either case.
		if(loaded && gl != null) {
    		gl.glEnable(GL10.GL_TEXTURE_2D);
    		gl.glDeleteTextures(1, new int[] {textureID}, 0);
	    	loaded = false;
	    	GLTextureManager.textureCounter--;
		}
		clearBuffer();
	}

	@Override
	public void bind(GL10 gl) {
		if (!loaded) {
			int[] textures = new int[1];
	    	gl.glGenTextures(1, textures, 0);
	    	
	    	textureID = textures[0];

	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
	    	
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
	    	// Allocates the full atlas with no pixel data; glyphs reach it only through the
	    	// sub-image uploads below.
	    	gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
	    	loaded = true;
        	GLTextureManager.textureCounter++;
		}
		else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		}
		
		// Glyphs drawn since the last bind are copied into the bound texture in queue order, and
		// then the queue is emptied.
		synchronized (pendingBitmap) {
			if(pendingBitmap.size() > 0) {
				for(int i = 0; i < pendingBitmap.size(); i++) {
					Bitmap newImg = pendingBitmap.get(i);
					GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmapX.get(i), pendingBitmapY.get(i), newImg);
				}
	
				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
		}
	}
	
	/**
	 * Draws one character into the atlas and returns true. If the next cell would pass the bottom
	 * edge, it instead wipes charIndices, the queue, the wrapper areas and all cached batches, and
	 * returns false without adding the character. The caller must then rebuild anything that used
	 * the old glyphs.
	 */
	protected boolean addChar(char ch) {
		String str = ch + "";
		int charWidth = (int)fontPaint.measureText(str);
		// Zero-width characters still get a one-pixel cell, so each one receives its own area.
		if(charWidth <= 0) charWidth = 1;
		
		// Row wrap: with width 256, currentX 250 and a 10-pixel glyph, the cursor moves to x 0 of
		// the next row.
		if(currentX + charWidth > width) {
			currentX = 0;
			currentY += lineHeight;
		}
		
		if(currentY + lineHeight > height) {
			// texture is full: drop every glyph and start over
			currentX = 0;
			currentY = 0;
			Arrays.fill(charIndices, (short)-1);
			
			synchronized (pendingBitmap) {
				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
			
			wrapper.clear();
			clearBuffer();
		}
		else {
			Bitmap bmp = Bitmap.createBitmap(charWidth, lineHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bmp);
			canvas.drawText(str, 0.0f, baseline, fontPaint);
			synchronized (pendingBitmap) {
				pendingBitmap.add(bmp);
				pendingBitmapX.add(currentX);
				pendingBitmapY.add(currentY);
			}
			
			// The area index is stored as a short and read back with a 0xffff mask, so it is
			// treated as unsigned.
			charIndices[0xffff & ch] = (short)wrapper.defineArea(currentX, currentY, charWidth, lineHeight);
			currentX += charWidth;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scales this font's line height with integer math: line height 25 at size 20 gives 25*16/20 =
	 * 20 for size 16.
	 */
	public int getFontHeight(int fontSize) {
		return (lineHeight * fontSize) / this.fontSize;
	}
	
	/**
	 * Measures at this font's own size, truncates to int, then scales to the requested size.
	 */
	public int stringWidth(String str, int fontSize) {
		return (((int)fontPaint.measureText(str)) * fontSize) / this.fontSize;
	}
	
	/**
	 * Draws the string in color over a one-pixel outline in bkColor, with both shifted one pixel
	 * right and down.
	 */
	public void draw3DString(GLGraphics target, String str, int x, int y, int color, int bkColor, int fontSize) {
		if (str != null && str.length() != 0) {
			x++;
			y++;
			
			DrawTextBufferNode node = getBufferedStringPaint(str, x, y, true);
			
			// The cached batch was built at refx, refy. Translating by the difference places it at
			// x, y, and the reverse translation restores the target.
			if(fontSize == this.fontSize) {
				target.translate(x - node.refx, y - node.refy);
				target.drawBatch(node.backgroundPaint, bkColor);
				target.drawBatch(node.paint, color);
				target.translate(node.refx - x, node.refy - y);
			}
			else {
				// The scale also applies to the stored reference point, so subtracting refx times
				// the ratio keeps the text anchored at x, y. For example, a vertex at refx+dx
				// lands at x+dx*0.5 for size 10 on a size-20 font.
				float oldScale = target.getScale();
				float newScale = (float)fontSize / (float)this.fontSize;
				target.translate(x - (node.refx * newScale), y - (node.refy * newScale));
				target.setScale(oldScale * newScale);
				target.drawBatch(node.backgroundPaint, bkColor);
				target.drawBatch(node.paint, color);
				target.setScale(oldScale);
				target.translate(-x + node.refx * newScale, -y + node.refy * newScale);
			}
		}
	}
	
	public void drawString(GLGraphics target, String str, int x, int y, int color, int fontSize) {
		if (str != null && str.length() != 0) {
			DrawTextBufferNode node = getBufferedStringPaint(str, x, y, false);
			if(fontSize == this.fontSize) {
				target.translate(x - node.refx, y - node.refy);
				target.drawBatch(node.paint, color);
				target.translate(node.refx - x, node.refy - y);
			}
			else {
				float oldScale = target.getScale();
				float newScale = (float)fontSize / (float)this.fontSize;
				target.translate(x - (node.refx * newScale), y - (node.refy * newScale));
				target.setScale(oldScale * newScale);
				target.drawBatch(node.paint, color);
				target.setScale(oldScale);
				target.translate(-x + node.refx * newScale, -y + node.refy * newScale);
			}
		}
	}
	
	/**
	 * Returns the cached batch for str and moves it to the head of the ring, or builds a new one
	 * at x, y. When back is set, it also makes the outline batch.
	 */
	protected DrawTextBufferNode getBufferedStringPaint(String str, int x, int y, boolean back) {
		DrawTextBufferNode ret = bufferSearchTable.get(str);
		if(ret != null) {
			ret.lastDrawTick = GLGraphics.tick;
			// Unlinks the node, reinserts it just before the old head, which in the ring is the
			// tail side, and then makes it the head.
			if(ret != bufferHead) {
				ret.next.prev = ret.prev;
				ret.prev.next = ret.next;
				
				ret.prev = bufferHead.prev;
				ret.next = bufferHead;
				ret.prev.next = ret;
				bufferHead.prev = ret;
				
				bufferHead = ret;
			}
			
			if(back && ret.backgroundPaint == null) {
				createBackground(ret);
			}
		}
		else {
			// Adds missing glyphs while building. Each glyph is placed after the previous one,
			// advancing by its atlas cell width.
			int len = str.length();
			GLPaint p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(str.length() * 2));
			int xx = x;
			for(int i = 0; i < len; i++) {
				int ch = 0xffff & str.charAt(i);
				if(charIndices[ch] == -1) {
					if(!addChar((char) ch)) {
						// texture was reset: drop the draws so far and restart from the first char
						p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(str.length() * 2));
						xx = x;
						i = -1;
						continue;
					}
				}

				int index = 0xffff & charIndices[ch];
				p.addDraw(wrapper, index, 0, xx, y, 0xffffffff);

				xx += wrapper.getAreaWidth(index);
			}
			p.endDraw();

			DrawTextBufferNode created = new DrawTextBufferNode();
			created.str = str;
			created.refx = x;
			created.refy = y;
			created.paint = p.atomics.get(0);
			created.lastDrawTick = GLGraphics.tick;

			bufferSearchTable.put(str, created);
			if(bufferHead == null) {
				created.next = created;
				created.prev = created;
				bufferHead = created;
			}
			else {
				created.prev = bufferHead.prev;
				created.next = bufferHead;

				created.prev.next = created;
				bufferHead.prev = created;
				bufferHead = created;

				// drop the least recently drawn node if it is stale
				if(bufferHead.prev.lastDrawTick < GLGraphics.tick - 5) {
					DrawTextBufferNode remove = bufferHead.prev;
					bufferSearchTable.remove(remove.str);

					remove.prev.next = bufferHead;
					bufferHead.prev = remove.prev;

					GLBufferManager.release(remove.paint.texturePointer);
					GLBufferManager.release(remove.paint.vertexPointer);

					if(remove.backgroundPaint != null) {
						GLBufferManager.release(remove.backgroundPaint.texturePointer);
						GLBufferManager.release(remove.backgroundPaint.vertexPointer);
					}
				}
			}

			ret = created;
			if(back) {
				createBackground(created);
			}
			
		}
		return ret;
	}
	
	/**
	 * Builds the outline as eight white copies of each glyph at the surrounding one-pixel offsets,
	 * and drawBatch supplies the color. The node's glyphs are still in the atlas, because an atlas
	 * reset also clears every cached node.
	 */
	protected void createBackground(DrawTextBufferNode node) {
		int len = node.str.length();
		GLPaint p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(len * 16));
		int x = node.refx;
		int y = node.refy;
		for(int i = 0; i < len; i++) {
			int ch = 0xffff & node.str.charAt(i);

			int index = 0xffff & charIndices[ch];
			p.addDraw(wrapper, index, 0, x - 1, y - 1, 0xffffffff);
			p.addDraw(wrapper, index, 0, x, y - 1, 0xffffffff);
			p.addDraw(wrapper, index, 0, x + 1, y - 1, 0xffffffff);
			p.addDraw(wrapper, index, 0, x - 1, y, 0xffffffff);
			p.addDraw(wrapper, index, 0, x + 1, y, 0xffffffff);
			p.addDraw(wrapper, index, 0, x - 1, y + 1, 0xffffffff);
			p.addDraw(wrapper, index, 0, x, y + 1, 0xffffffff);
			p.addDraw(wrapper, index, 0, x + 1, y + 1, 0xffffffff);

			x += wrapper.getAreaWidth(index);
		}
		p.endDraw();
		node.backgroundPaint = p.atomics.get(0);
	}
}
