/*
 * Parses a binary animation definition into flat packed arrays and draws it through ImageSet
 * sources. load reads frames (runs of packed piece ints, plus one short per piece in versions 2
 * and 3), animations (runs of packed steps holding a frame index, offset and delay), source image
 * names and optional extensions. The source images come from postLoad, setImage or setImages, and
 * once they are all present the per-animation caches are allocated. createBody splices hook pieces
 * into every frame, and drawFrame hands those pieces to an Equipments painter. selectPiece decodes
 * one piece into the shared fields imageID, iframe, transform, dx and dy, which its callers read
 * right after calling it.
 */
package com.tordetix.core.image;

import com.tordetix.core.util.ByteStream;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Zip;
import com.tordetix.core.world.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PipAnimateSet {
	/**
	 * Percentage shared by all instances; 100 means unscaled, and other values scale offsets with
	 * integer division, e.g. dx 15 at scale 50 gives 7.
	 */
	public static int animateScale = 100;

	public String fileName;
	/**
	 * Pieces of all frames concatenated; frame f owns the range starting at framePos[f] with
	 * frameLen[f] (unsigned) entries.
	 */
	private int[] frameData;
	private short[] frameData2;
	private short[] framePos;
	private byte[] frameLen;
	/**
	 * Taken from the top two bits of the header; it selects the bit layout of pieces and animation
	 * steps.
	 */
	private byte version;
	private int[] animateData;
	private byte[] animateData2;
	private short[] animatePos;
	private byte[] animateLen;
	public boolean isBody;
	private boolean isMirror = false;
	public int hookCount;
	public byte[] hookIDs;
	private int imageID;
	/**
	 * iframe, transform, dx and dy, together with imageID, are scratch state overwritten by each
	 * selectPiece call.
	 */
	private int iframe;
	private int transform;
	private int dx;
	private int dy;
	private int[][] animateBox = null;
	/**
	 * Holds -1 for each animation whose length is not yet computed; null until initAnimateBoxCache
	 * runs.
	 */
	private int[] animateLengthCache;
	/**
	 * An iframe value marking a piece as a hook slot rather than an image frame: 0xfff for version
	 * 3's 12-bit field, 0xff otherwise.
	 */
	private int hookFrameInd;
	private String[] sourceImageNames;
	private ImageSet[] sourceImages;
	private boolean isReady;

	private PipAnimateSetExtension[] extensions;

	private Equipments hookPainter;

	/**
	 * Any parse failure is rethrown as IllegalArgumentException. Passing false defers postLoad so
	 * a caller can assign sourceImages first.
	 */
	private PipAnimateSet(byte[] def, boolean createSourseImageArray) {
		try {
			final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(def));
			load(dis);
			if (createSourseImageArray) {
				postLoad();
			}
		} catch (final Exception e) {
			throw new IllegalArgumentException("bad animation: " + e);
		}
	}

	public PipAnimateSet(byte[] def) {
		this(def, true);
	}

	/**
	 * The images must be in the same order as the names read from the definition; postLoad then
	 * marks the set ready.
	 */
	public PipAnimateSet(ImageSet[] images, byte[] def) {
		this(def, false);
		this.sourceImages = images;
		this.postLoad();
	}

	/**
	 * Container layout: a UTF header, an int, a short file count, then per entry a UTF name, a
	 * byte, an int length and the data. Entry 0 holds hook definitions, entry 1 the animation
	 * definition, and the rest are images, so fewer than two entries is rejected. Each length is
	 * checked against the remaining bytes before its array is allocated.
	 */
	public static PipAnimateSet loadBodyFile(String fileName, byte[] hkBytes) throws IOException {
		final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(hkBytes));
		byte[] hkcData = null;
		byte[] ctnData = null;
		ByteStream.readUTF(dis);
		dis.readInt();
		final int fileCount = dis.readShort();
		if (fileCount < 2) {
			throw new IOException("invalid file count: " + fileCount);
		}
		final ImageSet[] images = new ImageSet[fileCount - 2];
		for (int i = 0; i < fileCount; i++) {
			ByteStream.readUTF(dis);// filename;
			dis.readByte();
			final int length = dis.readInt();
			if (length < 0 || length > dis.available()) {
				throw new IOException("invalid file length: " + length);
			}
			final byte[] fileData = new byte[length];
			dis.readFully(fileData);
			if (i == 0) {
				hkcData = fileData;
			} else if (i == 1) {
				ctnData = fileData;
			} else {
				images[i - 2] = new ImageSet(fileData);
			}
		}
		PipAnimateSet pas;
		// The animation is built before createBody because createBody needs version, frameData and
		// hookFrameInd.
		if (GameConfig.compressHk) {
			pas = new PipAnimateSet(images, Zip.inflate(ctnData));
			pas.createBody(fileName, Zip.inflate(hkcData));
		} else {
			pas = new PipAnimateSet(images, ctnData);
			pas.createBody(fileName, hkcData);
		}
		return pas;
	}

	public void setMirror(boolean isMirror) {
		this.isMirror = isMirror;
	}

	public void setHookPainter(Equipments equ) {
		hookPainter = equ;
	}

	/**
	 * Returns the names whose image slot is still null, in definition order.
	 */
	public String[] getMissingImage() {
		final Vector result = new Vector();
		for (int i = 0; i < sourceImageNames.length; i++) {
			if (sourceImages[i] == null) {
				result.addElement(sourceImageNames[i]);
			}
		}
		final String[] tmp = new String[result.size()];
		result.copyInto(tmp);
		return tmp;
	}

	public ImageSet getSourceImage(int index) {
		return sourceImages[index];
	}

	public String[] getAllImageName() {
		return sourceImageNames;
	}

	/**
	 * Fills every empty slot whose name matches, so duplicate names are all filled. The set counts
	 * as ready only if no other slot is still empty.
	 */
	public void setImage(String name, ImageSet image) {
		isReady = true;

		for (int i = 0; i < sourceImageNames.length; i++) {
			if (sourceImages[i] == null) {
				if (name.equals(sourceImageNames[i])) {
					sourceImages[i] = image;
				} else {
					isReady = false;
				}
			}
		}
		if (isReady) {
			initAnimateBoxCache();
		}
	}

	public boolean ready() {
		return isReady;
	}

	/**
	 * Replaces the whole array and marks the set ready without checking it for nulls.
	 */
	public void setImages(ImageSet[] images) {
		sourceImages = images;
		isReady = true;
		initAnimateBoxCache();
	}

	/**
	 * For each piece: mirroring negates dx and mirrors the transform. Hook pieces go to
	 * hookPainter with an id rebuilt from the unmirrored transform and imageID (transform 1 and
	 * imageID 2 give 10), and other pieces are drawn from their source image.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y) {
		int start = framePos[frame];
		int end = start + (frameLen[frame] & 0xFF);
		for (int i = start; i < end; i++) {
			selectPiece(i);
			int oldTrans = transform;
			if (isMirror) {
				dx = -dx;
				transform = GraphicsUtil.getTransMirror(transform);
			}
			// Without a painter, hook pieces draw nothing.
			if (iframe == hookFrameInd) {
				if (hookPainter != null) {
					int hookId = (oldTrans << 3) | imageID;
					hookPainter.paintHook(g, frame, hookId, x + ((dx * animateScale) / 100), y
							+ ((dy * animateScale) / 100), isMirror);
				}
			} else {
				if (animateScale == 100) {
					sourceImages[imageID].drawFrame(g, iframe, x + dx, y + dy, transform, isMirror);
				} else {
					int tw = sourceImages[imageID].getFrameWidth(iframe);
					int th = sourceImages[imageID].getFrameHeight(iframe);
					// Transforms 4 to 7 exchange the axes, so width and height swap before
					// scaling.
					if (transform >= 4) {
						int temp = tw;
						tw = th;
						th = temp;
					}
					tw = (tw * animateScale) / 100;
					th = (th * animateScale) / 100;
					// When mirrored, the anchor is the right edge, because the negated dx places
					// the piece to the left of the origin.
					sourceImages[imageID].drawFrame(g, iframe, x + (dx * animateScale) / 100,
							y + (dy * animateScale) / 100, tw, th, transform, isMirror ? (Graphics.TOP | Graphics.RIGHT)
									: Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Walks the steps, adding up their 4-bit delays until whichTick falls in [tick, tick + delay).
	 * With delays 2 and 3 and whichTick 3, the second step is drawn; a tick at or past the total
	 * draws nothing. A step packs the frame index in the top byte (version 3 adds bits 8 and up
	 * from animateData2) and signed 10-bit dx and dy at bits 14 and 4, so a field of 1000 means
	 * -24.
	 */
	public void drawAnimateFrame(Graphics g, int index, int whichTick, int x, int y) {
		int start = animatePos[index];
		int end = start + (animateLen[index] & 0xFF);
		int tick = 0;
		for (int i = start; i < end; i++) {
			int aniData = animateData[i];
			int delay = aniData & 0xf;
			if (whichTick >= tick && whichTick < tick + delay) {
				int fr = (aniData >> 24) & 0xFF;
				if (version == 3) {
					fr |= (animateData2[i] << 8);
				}
				int dx = (aniData >> 14) & 0x3ff;
				if (dx > 511) {
					dx -= 1024;
				}
				int dy = (aniData >> 4) & 0x3ff;
				if (dy > 511) {
					dy -= 1024;
				}
				if (animateScale != 100) {
					dx = (dx * animateScale) / 100;
					dy = (dy * animateScale) / 100;
				}
				// Only the step offset is mirrored here; drawFrame mirrors each piece's own offset
				// itself.
				if (isMirror) {
					dx = -dx;
				}
				drawFrame(g, fr, x + dx, y + dy);
				break;
			}
			tick += delay;
		}
	}

	/**
	 * Sums the step delays lazily and caches the total; the cache exists only after the images are
	 * ready.
	 */
	public int getAnimateLength(int index) {
		int ret = animateLengthCache[index];
		if (ret == -1) {
			ret = 0;
			int start = animatePos[index];
			int len = animateLen[index] & 0xFF;
			for (int i = start; i < start + len; i++) {
				ret += (animateData[i] & 0x0f);
			}
			animateLengthCache[index] = ret;
		}
		return ret;
	}

	public int getAnimateFrameCount(int index) {
		return animateLen[index];
	}

	public int getAnimateCount() {
		return animatePos.length;
	}

	/**
	 * Copies the four box values into the caller's array.
	 */
	public int[] getAnimateBox(int[] box, int index) {
		System.arraycopy(getAnimateSize(index), 0, box, 0, 4);
		return box;
	}

	/**
	 * Union of each step's frame box, shifted by that step's offset, unscaled and unmirrored.
	 * While a hook painter is set, the box is recomputed on every call because hook boxes come
	 * from the painter. The returned array is the cached one.
	 */
	public int[] getAnimateSize(int index) {
		int[] box;
		if ((animateBox[index] == null) || (hookPainter != null)) {
			int start = animatePos[index];
			int len = animateLen[index] & 0xFF;
			int[] frameBox;
			box = new int[] { 0, 0, 0, 0 };
			for (int i = start; i < start + len; i++) {
				int aniData = animateData[i];
				int fr = (aniData >> 24) & 0xFF;
				if (version == 3) {
					fr |= (animateData2[i] << 8);
				}

				frameBox = getFrameSize(fr);
				int dx = (aniData >> 14) & 0x3ff;
				if (dx > 511) {
					dx -= 1024;
				}
				int dy = (aniData >> 4) & 0x3ff;
				if (dy > 511) {
					dy -= 1024;
				}
				frameBox[0] += dx;
				frameBox[1] += dy;
				MathUtil.mergeBox(box, frameBox);
			}
			animateBox[index] = box;
		} else {
			box = animateBox[index];
		}
		return box;
	}

	/**
	 * For each frame, reads hookCount records: an id byte, x and y (bytes in hook version 0,
	 * shorts otherwise) and a position byte. Each record is encoded in the piece layout of the
	 * animation's version, with iframe set to hookFrameInd, imageID set to the low 3 bits of the
	 * hook index and transform to the next 3 bits. Since the count is at most 63, drawFrame's
	 * (transform << 3) | imageID gives the index back.
	 */
	public void createBody(String fileName, byte[] hookDef) throws IOException {
		final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(hookDef));
		hookCount = dis.readByte() & 0xff;
		// the top two bits hold the hook format version, the rest the hook count
		int hkVersion = (hookCount >> 6) & 3;
		hookCount = hookCount & 0x3f;
		hookIDs = new byte[hookCount];
		short frameCnt = dis.readShort();
		if (frameCnt < 0) {
			throw new IOException("invalid frame count: " + frameCnt);
		}
		// Records are stored frame by frame, and insertFrames relies on their frame ids rising in
		// that order.
		int totalCount = frameCnt * hookCount;
		int[] idxs = new int[totalCount];
		int[] poss = new int[totalCount];
		int[] desc1s = new int[totalCount];
		int[] desc2s = new int[totalCount];
		int posIndex = 0;
		for (int frameIdx = 0; frameIdx < frameCnt; frameIdx++) {
			for (int hookIdx = 0; hookIdx < hookCount; hookIdx++) {
				int hookId = dis.readByte() & 0xff;
				int hookx, hooky;
				if (hkVersion == 0) {
					hookx = dis.readByte();
					hooky = dis.readByte();
				} else {
					hookx = dis.readShort();
					hooky = dis.readShort();
				}
				int hookPos = dis.readByte() & 0xff;
				if (frameIdx == 0) {
					// The ids of the first frame define the hook slots, which is why findHook
					// finds them from then on.
					hookIDs[hookIdx] = (byte) hookId;
				}
				int desc1 = 0, desc2 = 0;
				hookId = findHook(hookId);
				switch (version) {
				case 0:
					desc1 = (hookId & 7) << 29 | hookFrameInd << 21 | (hookId >> 3 & 7) << 18 | (hookx & 0x1ff) << 9 | hooky & 0x1ff;
					break;
				case 1:
					desc1 = (hookId & 7) << 27 | hookFrameInd << 19 | (hookId >> 3 & 7) << 16 | (hookx & 0xff) << 8 | hooky & 0xff;
					break;
				case 2:
					desc1 = (hookId & 7) << 27 | hookFrameInd << 19 | (hookId >> 3 & 7) << 16 | hookx & 0xffff;
					desc2 = hooky;
					break;
				case 3:
					// The 14-bit x is split: its high 12 bits go in desc1 and its low 2 bits in
					// the top of desc2, matching selectPiece's version 3 decoding.
					desc1 = (hookId & 7) << 27 | hookFrameInd << 15 | (hookId >> 3 & 7) << 12 | (hookx & 0x3fff) >> 2;
					desc2 = ((hookx & 0x3) << 14) | hooky & 0x3fff;
					break;
				}
				idxs[posIndex] = frameIdx;
				poss[posIndex] = hookPos;
				desc1s[posIndex] = desc1;
				desc2s[posIndex] = desc2;
				posIndex++;
			}
		}
		insertFrames(hookCount, idxs, poss, desc1s, desc2s);
		isBody = true;
		this.fileName = fileName;
	}

	/**
	 * Linear search comparing unsigned ids; returns the slot index, or -1 if no slot matches.
	 */
	public int findHook(int hookID) {
		int i;
		for (i = 0; i < hookCount; i++) {
			if ((hookIDs[i] & 0xff) == hookID) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Bounding box of a frame's pieces relative to its origin, unscaled and unmirrored. Hook
	 * pieces add the painter's box, or nothing when no painter is set.
	 */
	private int[] getFrameSize(int frame) {
		int start = framePos[frame];
		int len = frameLen[frame] & 0xFF;
		int w, h;
		int[] box = new int[] { 0, 0, 0, 0 };
		int[] hbox = new int[4];
		for (int i = start; i < start + len; i++) {
			selectPiece(i);
			if (iframe == hookFrameInd) {
				if (hookPainter != null) {
					int hookId = (transform << 3) | imageID;
					hbox[0] = hbox[1] = hbox[2] = hbox[3] = 0;
					hookPainter.getBox(frame, hookId, hbox);
					hbox[0] += dx;
					hbox[1] += dy;
					MathUtil.mergeBox(box, hbox);
				}
			} else {
				w = sourceImages[imageID].getFrameWidth(iframe);
				h = sourceImages[imageID].getFrameHeight(iframe);
				if (transform >= 4) {
					int t = w;
					w = h;
					h = t;
				}
				hbox[0] = dx;
				hbox[1] = dy;
				hbox[2] = w;
				hbox[3] = h;
				MathUtil.mergeBox(box, hbox);
			}

		}
		return box;
	}

	/**
	 * Allocates only once, guarded by animateLengthCache being null.
	 */
	private void initAnimateBoxCache() {
		if (animateLengthCache == null) {
			int animateCount = getAnimateCount();
			animateBox = new int[animateCount][];
			animateLengthCache = new int[animateCount];
			for (int i = 0; i < animateCount; i++) {
				animateLengthCache[i] = -1;
			}
		}
	}

	/**
	 * Per frame, reads an unsigned piece count byte, then per piece an int and, in versions 2 and
	 * 3, a short. The per-frame arrays are then flattened so framePos offsets index one array.
	 */
	private void load(DataInputStream dis) throws IOException {
		short head = dis.readShort();
		version = (byte) ((head >> 14) & 3);
		if (version == 3) {
			hookFrameInd = 0xfff;
		} else {
			hookFrameInd = 0xff;
		}
		framePos = new short[head & 0x2fff];
		frameLen = new byte[framePos.length];
		int[][] tmpArr1 = new int[framePos.length][];
		short[][] tmpArr2 = null;
		if (version == 2 || version == 3) {
			tmpArr2 = new short[framePos.length][];
		}
		int totalPcs = 0;
		for (int i = 0; i < framePos.length; i++) {
			framePos[i] = (short) totalPcs;
			frameLen[i] = dis.readByte();
			int pieceCount = frameLen[i] & 0xFF;
			tmpArr1[i] = new int[pieceCount];
			if (version == 2 || version == 3) {
				tmpArr2[i] = new short[pieceCount];
			}
			for (int j = 0; j < pieceCount; j++) {
				tmpArr1[i][j] = dis.readInt();
				if (version == 2 || version == 3) {
					tmpArr2[i][j] = dis.readShort();
				}
			}
			totalPcs += pieceCount;
		}
		frameData = new int[totalPcs];
		for (int i = 0; i < framePos.length; i++) {
			System.arraycopy(tmpArr1[i], 0, frameData, framePos[i], frameLen[i] & 0xFF);
		}
		if (version == 2 || version == 3) {
			frameData2 = new short[totalPcs];
			for (int i = 0; i < framePos.length; i++) {
				System.arraycopy(tmpArr2[i], 0, frameData2, framePos[i], frameLen[i] & 0xFF);
			}
		}

		// The animation count is an unsigned byte; in version 3, each step is preceded by a byte
		// holding the high bits of its frame index.
		animatePos = new short[dis.readByte() & 0xFF];
		animateLen = new byte[animatePos.length];
		tmpArr1 = new int[animatePos.length][];
		byte[][] tmpArr3 = null;
		if (version == 3) {
			tmpArr3 = new byte[animatePos.length][];
		}
		int totalFs = 0;
		for (int i = 0; i < animatePos.length; i++) {
			animatePos[i] = (short) totalFs;
			animateLen[i] = dis.readByte();
			int frameCount = animateLen[i] & 0xFF;
			tmpArr1[i] = new int[frameCount];
			if (version == 3) {
				tmpArr3[i] = new byte[frameCount];
			}
			for (int j = 0; j < frameCount; j++) {
				if (version == 3) {
					tmpArr3[i][j] = dis.readByte();
				}
				tmpArr1[i][j] = dis.readInt();
			}
			totalFs += frameCount;
		}
		animateData = new int[totalFs];
		for (int i = 0; i < animatePos.length; i++) {
			System.arraycopy(tmpArr1[i], 0, animateData, animatePos[i], animateLen[i] & 0xFF);
		}
		if (version == 3) {
			animateData2 = new byte[totalFs];
			for (int i = 0; i < animatePos.length; i++) {
				System.arraycopy(tmpArr3[i], 0, animateData2, animatePos[i], animateLen[i] & 0xFF);
			}
		}
		int fileCount = dis.readByte() & 0xFF;
		sourceImageNames = new String[fileCount];
		for (int i = 0; i < fileCount; i++) {
			sourceImageNames[i] = ByteStream.readUTF(dis);
		}
		// the extension block is optional; a missing count means no extensions
		int ecount = 0;
		try {
			ecount = dis.readByte() & 0xff;
		} catch (IOException e) {
		}
		// Each extension is a 4-character tag, an unsigned short length and its data. Unknown tags
		// are skipped after their data is read, so the stream stays aligned. Parse failures become
		// IOException, which the constructor turns into IllegalArgumentException.
		Vector vec = new Vector();
		for (int i = 0; i < ecount; i++) {
			char arr[] = new char[4];
			for (int j = 0; j < 4; j++) {
				arr[j] = (char) (dis.readByte() & 0xff);
			}
			String segType = new String(arr);
			int dataLen = dis.readShort() & 0xffff;
			byte[] data = new byte[dataLen];
			dis.readFully(data);
			PipAnimateSetExtension newExt = null;

			if ("EDGE".equals(segType)) {
				newExt = new EdgeExtension();
			} else if ("HEAD".equals(segType)) {
				newExt = new HeadExtension();
			} else if ("CACT".equals(segType)) {
				newExt = new CharacterActionExtension();
			}

			if (newExt == null) {
				continue;
			}

			try {
				newExt.fromByteArray(data);
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
			vec.addElement(newExt);
		}
		extensions = new PipAnimateSetExtension[vec.size()];
		vec.copyInto(extensions);
	}

	/**
	 * With no images supplied, empty slots are allocated and the set stays not ready until
	 * setImage fills them all.
	 */
	private void postLoad() {
		if (sourceImages == null) {
			sourceImages = new ImageSet[sourceImageNames.length];
		} else {
			isReady = true;
		}
		if (isReady) {
			initAnimateBoxCache();
		}
	}

	/**
	 * Version 0: 3-bit image, 8-bit frame, 3-bit transform and signed 9-bit offsets (a dx field of
	 * 300 means -212). Version 1: 5-bit image, 8-bit frame and signed 8-bit offsets. Version 2: a
	 * 16-bit dx in the int and dy in the short. Version 3: a 12-bit frame and 14-bit offsets split
	 * across the int and the short.
	 */
	private void selectPiece(int index) {
		int pd = frameData[index];
		switch (version) {
		case 0:
			imageID = (pd >> 29) & 7;
			iframe = (pd >> 21) & 0xff;
			transform = (pd >> 18) & 7;
			dx = (pd >> 9) & 0x1ff;
			if (dx > 255) {
				dx -= 512;
			}
			dy = pd & 0x1ff;
			if (dy > 255) {
				dy -= 512;
			}
			break;
		case 1:
			imageID = (pd >> 27) & 31;
			iframe = (pd >> 19) & 0xff;
			transform = (pd >> 16) & 7;
			dx = (pd >> 8) & 0xff;
			if (dx > 127) {
				dx -= 256;
			}
			dy = pd & 0xff;
			if (dy > 127) {
				dy -= 256;
			}
			break;
		case 2:
			int pd2 = frameData2[index] & 0xffff;
			imageID = (pd >> 27) & 31;
			iframe = (pd >> 19) & 0xff;
			transform = (pd >> 16) & 7;
			dx = pd & 0xffff;
			if (dx > 32767) {
				dx -= 65536;
			}
			dy = pd2;
			if (dy > 32767) {
				dy -= 65536;
			}
			break;

		case 3:
			pd2 = frameData2[index] & 0xffff;
			imageID = (pd >> 27) & 31;
			iframe = (pd >> 15) & 0xfff;
			transform = (pd >> 12) & 7;
			dx = ((pd & 0xfff) << 2) | (pd2 >> 14);
			if (dx > 8191) {
				dx -= 16384;
			}
			dy = pd2 & 0x3fff;
			if (dy > 8191) {
				dy -= 16384;
			}
			break;
		}
	}

	/**
	 * Merges the old pieces with the hook records in a single pass. A record for the current frame
	 * is emitted once the number of pieces already emitted for that frame (old ones plus inserted
	 * ones) reaches its position, so the position is an index within the new frame. Example: for
	 * pieces A and B with a hook at position 1, the result is A, hook, B. Afterwards each frame's
	 * start moves by i * hookCount and its length grows by hookCount, which assumes every frame
	 * received exactly hookCount records.
	 */
	private void insertFrames(int hookCount, int[] frameIDs, int[] piecePoss, int[] desc1s, int[] desc2s) {
		int[] newFrameData = new int[frameData.length + frameIDs.length];
		short newFrameData2[] = null;
		if (version >= 2) {
			newFrameData2 = new short[newFrameData.length];
		}
		int oldPtr = 0, i = 0, newPtr = 0, framePtr = 0;
		int frameInsertCount = 0;
		int nl = newFrameData.length;
		int ol = frameData.length;
		int al = frameIDs.length;
		while (newPtr < nl) {
			boolean leftGo;
			if (oldPtr >= ol) {
				leftGo = false;
			} else if (i >= al) {
				leftGo = true;
			} else if (frameIDs[i] > framePtr) {
				leftGo = true;
			} else if (frameIDs[i] < framePtr) {
				leftGo = false;
			} else {
				if (oldPtr - framePos[framePtr] + frameInsertCount < piecePoss[i]) {
					leftGo = true;
				} else {
					leftGo = false;
					frameInsertCount++;
				}
			}
			if (leftGo) {
				// An empty frame, or one already fully copied, only advances framePtr and copies
				// nothing.
				if (oldPtr >= framePos[framePtr] + frameLen[framePtr]) {
					framePtr++;
					frameInsertCount = 0;
					continue;
				}
				newFrameData[newPtr] = frameData[oldPtr];
				if (version >= 2) {
					newFrameData2[newPtr] = frameData2[oldPtr];
				}
				oldPtr++;
				if (oldPtr >= framePos[framePtr] + frameLen[framePtr]) {
					framePtr++;
					frameInsertCount = 0;
				}
			} else {
				newFrameData[newPtr] = desc1s[i];
				if (version >= 2) {
					newFrameData2[newPtr] = (short) desc2s[i];
				}
				i++;
			}
			newPtr++;
		}
		frameData = newFrameData;
		if (version >= 2) {
			frameData2 = newFrameData2;
		}
		int t = framePos.length;
		for (i = 0; i < t; i++) {
			framePos[i] += i * hookCount;
			frameLen[i] += hookCount;
		}
	}

	/**
	 * Returns the first extension with the given type id, or null if none matches.
	 */
	public PipAnimateSetExtension findExtension(String id) {
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].getTypeID().equals(id)) {
				return extensions[i];
			}
		}
		return null;
	}
}
