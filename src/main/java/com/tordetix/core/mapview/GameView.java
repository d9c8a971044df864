/*
 * Renders a tile map with its placed map animations and sprites, and finds walking paths on the
 * map's collision grid. moveMap and setScale set the visible rectangle (viewX, viewY, showWidth,
 * showHeight) that every culling test here reads. cycle rebuilds the depth-ordered record list
 * each tick, and draw paints the ground through drawMap, then the subclass's depth-ordered
 * objects, then pending items. Ground comes from cached GL batches in OpenGL mode; otherwise it
 * comes from a wrap-around buffer image repainted only where the view scrolled, or is drawn tile
 * by tile when no buffer exists. searchPathAStar and optimizePath work on the path-tile grid,
 * whose collision bits registerAntiBlock and refreshCollisionData edit; most view state is static
 * and shared, with inst pointing at the most recently built view.
 */
package com.tordetix.core.mapview;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameView
{
	/**
	 * Set by each constructor call, so it refers to the most recently built view.
	 */
	public static GameView inst = null;
	public static int viewWidth = 0, viewHeight = 0;
	public static int windowWidth, windowHeight;
	/**
	 * Size of the visible map area in map pixels; setScale derives it from the window size, and
	 * moveMap and every culling test here read it.
	 */
	public static int showWidth, showHeight;

	/**
	 * Top-left map pixel of the visible area, kept by moveMap; negative only when the map is
	 * smaller than the visible area.
	 */
	public static int viewX, viewY;
	public static boolean showMapNpcAnimate = true;
	/**
	 * Ascending gap sequence for sort, which picks its largest usable gap from this table and
	 * steps down to 1.
	 */
	public static int[] sortTable = { 1, 4, 10, 23, 57, 132, 301, 701, 1577, 3548, 7983, 17961, 40412, 90927, 204585, 460316, 1035711, 2330349 };
	public static int viewMapOffsetY = 0;
	public static float scale = 1f;
	public static PendingDrawItem pendingItem = new PendingDrawItem();
	public int vx, vy;
	protected int yOrderCount;
	/**
	 * Draw-order records of four shorts each: kind (0 for a sprite, 100 plus layer for a placed
	 * map animation), index in its source list, depth key, and x.
	 */
	protected short yOrder[];
	protected int[] box = new int[4];
	/**
	 * Screen rectangles {x, y, w, h} covered by animated map animations, merged on insert; still
	 * animations held in the buffer are redrawn only inside them.
	 */
	protected Vector mapNpcDirtyData = new Vector();
	/**
	 * OpenGL only: one prebuilt batch per 10 by 10 tile block, created on the first drawMap and
	 * freed by destroy.
	 */
	private GLGraphics[][] openglMapGridPaint;
	private int openglMapGridSize;
	/**
	 * Tile range the buffer image currently holds; drawMap compares it with the new view to find
	 * which columns and rows to repaint.
	 */
	private int oldStartTileX;
	private int oldEndX;
	private int oldStartTileY;
	private int oldEndY;
	/**
	 * Reused by getMapNpcDirtyList, so a returned list is valid only until the next call.
	 */
	private Vector curDirtyList = new Vector();
	public MapData mapData;
	/**
	 * Search cost per path tile: 0 unvisited, -1 blocked, otherwise 1 plus the summed step costs
	 * from the start.
	 */
	private short[][] pathLen;
	private short[] pathLenInit;
	/**
	 * Ring-buffer deque of open tiles packed as x << 16 | y; it grows inside searchPathAStar and
	 * the larger array is kept for later searches.
	 */
	private int[] openNodes;
	/**
	 * Each row is dx, dy, step cost: 2 for the four straight moves, 3 for the four diagonals.
	 */
	private static final byte PATH_FIND[][] = { { -1, 0, 2 }, { 1, 0, 2 }, { 0, -1, 2 }, { 0, 1, 2 }, { -1, -1, 3 }, { 1, -1, 3 }, { -1, 1, 3 }, { 1, 1, 3 } };
	/**
	 * Set by registerAntiBlock so refreshCollisionData rebuilds only after some collision was
	 * erased.
	 */
	private boolean hasAntiBlock = false;

	public GameView(GameMap gameMap)
	{
		inst = this;
		// Map data must exist first, because the depth-record capacity and the path arrays are
		// sized from it.
		mapData = new MapData(gameMap);
		initYOrderData();
		pathLen = new short[mapData.pathTileYCount][mapData.pathTileXCount];
		pathLenInit = new short[mapData.pathTileXCount];
		// Initial deque capacity is (rows + columns) * 16 entries, e.g. a 40 by 30 grid gives
		// 1120.
		final int maxEdge = (mapData.pathTileYCount + mapData.pathTileXCount) << 4;
		openNodes = new int[maxEdge];
	}

	public void destroy()
	{
		// Frees each cached ground batch and the minimap in OpenGL mode; nothing is released in
		// software mode.
		if (Canvas.openglMode)
		{
			if (openglMapGridPaint != null)
			{
				for (int i = 0; i < openglMapGridPaint.length; i++)
				{
					for (int j = 0; j < openglMapGridPaint[i].length; j++)
					{
						openglMapGridPaint[i][j].destroy();
					}
				}
			}
			if (mapData != null && MapData.miniMap != null)
				MapData.miniMap.destroy();
		}
	}

	/**
	 * Only OpenGL mode scales: the visible map size is the window size divided by scale, rounded
	 * up, e.g. an 800-pixel window at scale 1.5 shows 534 map pixels, and the view is then
	 * recentred for the new size.
	 */
	public static void setScale(float newValue)
	{
		if (Canvas.openglMode)
		{
			scale = newValue;
			showWidth = (int) Math.ceil(windowWidth / scale);
			showHeight = (int) Math.ceil(windowHeight / scale);
			moveMap();
		}
	}

	/**
	 * 地图自动滚屏
	 */
	public static void moveMap()
	{
		// Without a role or a current map there is nothing to centre on, so the previous view
		// stays.
		if (GameMIDlet.inst.getRole() == null || GameMIDlet.inst.getWorld().getCurrentMap() == null)
		{
			return;
		}
		// Centre the view on the role, then clamp it to the map edges below.
		viewX = (short) (GameMIDlet.inst.getRole().getX() - showWidth / 2);
		viewY = (short) (GameMIDlet.inst.getRole().getY() - showHeight / 2);
		if (viewX < 0)
		{
			viewX = 0;
		}
		if (viewY < 0)
		{
			viewY = 0;
		}
		// The difference is masked and cast to short, so a map narrower than the view still yields
		// a negative bound.
		int viewMaxX = (short) (GameMIDlet.inst.getWorld().getCurrentMap().width - showWidth & 0xffff);
		int viewMaxY = (short) (GameMIDlet.inst.getWorld().getCurrentMap().height - showHeight & 0xffff);
		if (viewX > viewMaxX)
		{
			viewX = viewMaxX;
		}
		if (viewY > viewMaxY)
		{
			viewY = viewMaxY;
		}
		// When the map is smaller than the view, the view starts at half the negative gap,
		// centring the map: width 400 in a 480-wide view gives viewMaxX -80 and viewX -40.
		if (viewMaxX < 0)
		{
			viewX = (short) (viewMaxX / 2);
		}
		if (viewMaxY < 0)
		{
			viewY = (short) (viewMaxY / 2);
		}
	}

	public void cycle(int x, int y)
	{
		// Depth records are rebuilt every cycle from the view rectangle that moveMap set.
		MapData.miniMap.cycle();
		updateYOrder2();
	}

	public void initYOrderData()
	{
		// Capacity is every placed map animation plus every sprite plus 100 spare records, four
		// shorts each, sized once when the view is built.
		int tmpLength = mapData.map.layerData.length;
		yOrderCount = 0;
		for (int i = 0; i < tmpLength; i++)
		{
			yOrderCount += mapData.map.layerData[i].size();
		}
		yOrderCount += (GameSpriteManager.gameSprites.size() + 100);
		yOrder = new short[yOrderCount * 4];
	}

	public void draw(Graphics g, int x, int y)
	{
		// The clip covers the whole window unless the map is narrower or shorter; then it is
		// limited to the map, starting at -x, the positive margin of a centred view (viewX -40
		// gives a clip from 40).
		int mx = 0, my = viewMapOffsetY, mw = windowWidth, mh = windowHeight;
		if (windowWidth > mapData.getMapWidth())
		{
			mx = -x;
			mw = mapData.getMapWidth();
		}
		if (windowHeight > mapData.getMapHeight())
		{
			my = -y;
			mh = mapData.getMapHeight();
		}
		// Clipping is software-only; OpenGL mode instead scales everything drawn until the scale
		// is reset to 1 at the end.
		if (!Canvas.openglMode)
			g.setClip(mx, my, mw, mh);
		if (Canvas.openglMode)
		{
			((GLGraphics) g).setScale(scale);
		}
		if (mapData.map != null)
		{
			drawMap(g, x, y);
		}
		// Order matters: ground first, then depth-ordered objects, then pending items on top, all
		// under the same scale.
		drawYOrder(g, x, y);
		if (!Canvas.openglMode)
			g.setClip(0, 0, viewWidth, viewHeight);
		pendingItem.drawPendingItems(g, GameMIDlet.inst.getRole().isInSky(), false);
		if (Canvas.openglMode)
		{
			((GLGraphics) g).setScale(1f);
		}
	}

	/**
	 * Called by draw after the ground and before pending items.
	 */
	protected abstract void drawYOrder(Graphics g, int x, int y);

	/**
	 * 是否启动深度排序，默认是
	 */
	public boolean needYOrder()
	{
		return true;
	}

	/**
	 * 在寻路格子上搜索路径，返回优化后的路径；无法到达时返回null
	 */
	public synchronized short[][] searchPathAStar(int sx1, int sy1, int sx2, int sy2, byte mask)
	{
		// Ends outside the grid, or a start equal to the goal, give null rather than a path.
		if (sx1 < 0 || sx1 >= mapData.pathTileXCount || sy1 < 0 || sy1 >= mapData.pathTileYCount || sx2 < 0 || sx2 >= mapData.pathTileXCount || sy2 < 0
				|| sy2 >= mapData.pathTileYCount)
		{
			return null;
		}
		if (sx1 == sx2 && sy1 == sy2)
		{
			return null;
		}
		// A tile is walkable when its collision bits share a bit with mask; an unwalkable goal
		// skips the search and returns null.
		if ((mapData.mapCollisonData[sy2][sx2] & mask) != 0)
		{
			// Reset every cost to 0 (unvisited) from pathLenInit, which nothing here writes after
			// construction.
			for (int i = 0; i < mapData.pathTileYCount; i++)
			{
				System.arraycopy(pathLenInit, 0, pathLen[i], 0, mapData.pathTileXCount);
			}
			int tempX, tempY, tempPathLen, posP = 0, posQ = 1, maxEdge = openNodes.length, predX, predY;
			boolean completed = false;
			// Costs start at 1 so that 0 can mean unvisited.
			pathLen[sy1][sx1] = 1;
			openNodes[0] = (sx1 << 16) | sy1;
			// The deque is empty when the read index posP meets the write index posQ.
			while (posP != posQ)
			{
				tempX = openNodes[posP] >> 16 & 0xffff;
				tempY = openNodes[posP] & 0xffff;
				tempPathLen = pathLen[tempY][tempX];
				posP++;
				if (posP >= maxEdge)
					posP = 0;
				// The search ends when the goal is taken off the deque, not when it is first
				// reached.
				if (tempX == sx2 && tempY == sy2)
				{
					completed = true;
					break;
				}
				for (int i = 0; i < 8; i++)
				{
					byte p[] = PATH_FIND[i];
					predX = tempX + p[0];
					predY = tempY + p[1];
					int walk = p[2];
					if (predX < 0 || predX >= mapData.pathTileXCount || predY < 0 || predY >= mapData.pathTileYCount)
					{
						continue;
					}
					short g = pathLen[predY][predX];
					// A neighbour is entered when unvisited or when this route is cheaper; a -1
					// tile fails both tests and is never examined again.
					if (g == 0 || g > tempPathLen + walk)
					{
						// A tile reached before is known walkable; an unvisited one is tested
						// against mask and marked -1 if blocked.
						if ((g != 0 || (mapData.mapCollisonData[predY][predX] & mask) != 0))
						{
							pathLen[predY][predX] = (short) (tempPathLen + walk);
							// 朝向终点的格子放到队首优先处理，其余放到队尾
							if ((predY - tempY) * (sy2 - tempY) >= 0 && (predX - tempX) * (sx2 - tempX) >= 0)
							{
								// Pushing to the front steps posP back, wrapping to the array end;
								// e.g. from (5,5) with goal (9,2) the step to (6,4) goes to the
								// front and the step to (4,5) to the back.
								posP--;
								if (posP < 0)
									posP = maxEdge - 1;
								openNodes[posP] = (predX << 16) | predY;
							}
							else
							{
								openNodes[posQ] = (predX << 16) | predY;
								posQ++;
								if (posQ >= maxEdge)
									posQ = 0;
								// When the write index catches the read index the ring is full: it
								// grows by half, [0, posQ) stays at the front and [posP, end)
								// moves to the end of the new array, keeping queue order.
								if (posQ == posP)
								{
									int newLen = maxEdge * 3 / 2;
									int newarr[] = new int[newLen];
									System.arraycopy(openNodes, 0, newarr, 0, posQ);
									final int remainCount = maxEdge - posP;
									System.arraycopy(openNodes, posP, newarr, newLen - remainCount, remainCount);
									posP = newLen - remainCount;
									maxEdge = newLen;
									openNodes = newarr;
								}
							}
						}
						else
						{
							pathLen[predY][predX] = -1;
						}
					}
				}
			}
			if (completed)
			{
				// The goal's cost bounds the step count, since each step costs at least 2, so the
				// array is filled backward from its end and the unused front is trimmed later.
				int length = pathLen[sy2][sx2];
				short[][] path = new short[length][2];
				int posR = length - 1;
				// Walk back from the goal to a neighbour whose cost is exactly this cost minus the
				// step cost; the start tile itself is not stored.
				while (sx2 != sx1 || sy2 != sy1)
				{
					path[posR][0] = (short) sx2;
					path[posR][1] = (short) sy2;
					posR -= 1;
					for (int i = 0; i < 8; i++)
					{
						byte p[] = PATH_FIND[i];
						predX = sx2 + p[0];
						predY = sy2 + p[1];
						int walk = p[2];
						if (predX < 0 || predX >= mapData.pathTileXCount || predY < 0 || predY >= mapData.pathTileYCount)
						{
							continue;
						}
						if (pathLen[predY][predX] == length - walk)
						{
							sx2 = predX;
							sy2 = predY;
							length -= walk;
							break;
						}
					}
				}
				// E.g. start (0,0), goal (2,0): goal cost 5, path[4] = (2,0), path[3] = (1,0),
				// posR ends at 2, so path2 holds those two tiles.
				short[][] path2 = new short[path.length - posR - 1][2];
				System.arraycopy(path, posR + 1, path2, 0, path2.length);
				return optimizePath(path2, mask);
			}
		}
		return null;
	}

	/**
	 * Reduces a tile path to its turning points, then drops points that a straight segment can
	 * skip.
	 */
	private short[][] optimizePath(short[][] path, byte mask)
	{
		if (path == null)
			return null;
		Vector optPath = new Vector();
		int oldDx = 0;
		int oldDy = 0;
		// A point is kept when the step after it changes direction; the first point is always kept
		// because the old direction starts as (0,0) and adjacent path tiles differ.
		for (int i = 0; i < path.length - 1; i++)
		{
			int dx = path[i][0] - path[i + 1][0];
			int dy = path[i][1] - path[i + 1][1];
			if (dx != oldDx || dy != oldDy)
			{
				oldDx = dx;
				oldDy = dy;
				optPath.addElement(path[i]);
			}
		}
		// The goal is always kept.
		optPath.addElement(path[path.length - 1]);

		for (int i = 0; i < optPath.size() - 2; i++)
		{
			// j stays at i + 2: each passable segment removes the point after i and the next one
			// slides into i + 1, until a segment is blocked or too few points remain.
			for (int j = i + 2; j < optPath.size(); j--, j++)
			{
				short p1[] = (short[]) optPath.elementAt(i);
				short p2[] = (short[]) optPath.elementAt(j);
				if (availablePath(p1[0], p1[1], p2[0], p2[1], mask))
				{
					optPath.removeElementAt(i + 1);
				}
				else
				{
					break;
				}
			}
		}
		short[][] newPath2 = new short[optPath.size()][];
		optPath.copyInto(newPath2);
		return newPath2;
	}

	/**
	 * Samples one tile per column from the lower x up to but excluding the higher x, with y
	 * interpolated from the first point by truncating division; e.g. (0,0) to (4,2) checks (0,0),
	 * (1,0), (2,1), (3,1), and any sampled tile without a mask bit blocks the segment.
	 */
	private boolean availablePath(int cx1, int cy1, int cx2, int cy2, byte mask)
	{
		int tempY;
		int minX = Math.min(cx1, cx2);
		int maxX = Math.max(cx1, cx2);
		int dy = cy2 - cy1;
		int dx = cx2 - cx1;
		for (int tempX = minX; tempX < maxX; tempX++)
		{
			tempY = (tempX - cx1) * dy / dx + cy1;
			if ((mapData.mapCollisonData[tempY][tempX] & mask) == 0)
				return false;
		}
		return true;
	}

	/**
	 * 注册 反阻物
	 */
	public void registerAntiBlock(GameSprite sprite)
	{
		final byte[] antiBlock = sprite.getAntiBlock();
		// Pixel position to path-tile position; the anti-block's first two bytes are signed tile
		// offsets and the last two are unsigned width and height in tiles.
		final int x = sprite.getX() / mapData.pathTileWidth;
		final int y = sprite.getY() / mapData.pathTileHeight;
		mapData.eraseCollision(antiBlock[0] + x, antiBlock[1] + y, antiBlock[2] & 0xff, antiBlock[3] & 0xff);
		hasAntiBlock = true;
	}

	/**
	 * Instead of undoing single erasures, the grid is rebuilt and every sprite still carrying an
	 * anti-block is registered again, which sets hasAntiBlock back to true.
	 */
	public void refreshCollisionData()
	{
		if (hasAntiBlock)
		{
			hasAntiBlock = false;
			mapData.rebuildMapCollisionData();
			for (int i = 0; i < GameSpriteManager.gameSprites.size(); i++)
			{
				GameSprite gameSprite = (GameSprite) GameSpriteManager.gameSprites.elementAt(i);
				if (gameSprite.getAntiBlock() != null)
				{
					registerAntiBlock(gameSprite);
				}
			}
		}
	}

	protected void updateYOrder2()
	{
		int yOrderPoint = 0;
		// Depth keys add mapH * (layer - 2), giving each layer its own band: with mapH 1000, layer
		// 0 keys sit near y - 2000 and layer 2 keys equal y.
		final int mapH = mapData.map.height;
		// update Npc Layer: 0-1, 3-4, 6|对应层级
		int layerNum = mapData.map.layerData.length;
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0, count = mapData.map.layerData[i].size(); j < count; j++)
			{
				short data[] = (short[]) mapData.map.layerData[i].elementAt(j);
				// 判断物体是否在屏幕中
				if (mapNPCInScreen(data))
				{
					short x = data[1];
					short y = data[2];
					yOrder[yOrderPoint++] = (short) (i + 0 + 100);
					yOrder[yOrderPoint++] = (short) j;
					yOrder[yOrderPoint++] = (short) (y + mapH * (i - 2));
					yOrder[yOrderPoint++] = x;
				}
			}
		}
		// update sprite | GameSpriteManager中的对象
		int landStart = yOrderPoint;
		// Records from landStart on (sprites, then layer 2) are sorted together, so a sprite on
		// layer 2, whose key is its y, interleaves with layer-2 animations by y, then x.
		for (int i = 0, count = GameSpriteManager.gameSprites.size(); i < count; i++)
		{
			IYorder iYorder = (IYorder) GameSpriteManager.gameSprites.elementAt(i);

			// Reuses the box field as the result buffer; off-screen sprites get no record.
			box = iYorder.getAnimateBox(box);

			if (!MathUtil.rectIntersect(box[0], box[1], box[2], box[3], viewX, viewY, showWidth, showHeight))
			{
				continue;
			}
			yOrder[yOrderPoint++] = 0;
			yOrder[yOrderPoint++] = (short) i;
			yOrder[yOrderPoint++] = (short) (iYorder.getY() + mapH * (iYorder.getLayerIndex() - 2));
			yOrder[yOrderPoint++] = (short) iYorder.getX();
		}
		// update Npc Layer: 2
		int i = 2;
		for (int j = 0, count = mapData.map.layerData[i].size(); j < count; j++)
		{
			short data[] = (short[]) mapData.map.layerData[i].elementAt(j);
			// 判断物体是否在屏幕中
			if (mapNPCInScreen(data))
			{
				short x = data[1];
				short y = data[2];
				yOrder[yOrderPoint++] = (short) (0 + 100 + 2);
				yOrder[yOrderPoint++] = (short) j;
				yOrder[yOrderPoint++] = (short) (y + mapH * 0);
				yOrder[yOrderPoint++] = x;
			}
		}
		// sort
		yOrderCount = yOrderPoint;
		// Layers 0 and 1 stay in list order ahead of the sorted block.
		sort(yOrder, landStart >> 2, (yOrderCount - landStart) >> 2);
		// update Npc Layer: 3-4
		for (i = 3; i < 5; i++)
		{
			for (int j = 0, count = mapData.map.layerData[i].size(); j < count; j++)
			{
				short data[] = (short[]) mapData.map.layerData[i].elementAt(j);
				if (mapNPCInScreen(data))
				{
					short x = data[1];
					short y = data[2];
					yOrder[yOrderPoint++] = (short) (i + 0 + 100);
					yOrder[yOrderPoint++] = (short) j;
					yOrder[yOrderPoint++] = (short) (y + mapH * (i - 2));
					yOrder[yOrderPoint++] = x;
				}
			}
		}
		// Layers 3 and 4 were appended unsorted; layer 5 is sorted on its own from here.
		landStart = yOrderPoint;
		// update Npc Layer: 5
		for (int j = 0, count = mapData.map.layerData[5].size(); j < count; j++)
		{
			short data[] = (short[]) mapData.map.layerData[5].elementAt(j);
			if (mapNPCInScreen(data))
			{
				short x = data[1];
				short y = data[2];
				yOrder[yOrderPoint++] = (short) (100 + 5);
				yOrder[yOrderPoint++] = (short) j;
				yOrder[yOrderPoint++] = (short) (y + mapH * 3);
				yOrder[yOrderPoint++] = x;
			}
		}
		yOrderCount = yOrderPoint;
		sort(yOrder, landStart >> 2, (yOrderCount - landStart) >> 2);
		if (layerNum > 5)
		{
			{
				// update Npc Layer: 6
				i = 6;
				for (int j = 0, count = mapData.map.layerData[i].size(); j < count; j++)
				{
					short data[] = (short[]) mapData.map.layerData[i].elementAt(j);
					if (mapNPCInScreen(data))
					{
						short x = data[1];
						short y = data[2];
						yOrder[yOrderPoint++] = (short) (i + 100);
						yOrder[yOrderPoint++] = (short) j;
						yOrder[yOrderPoint++] = (short) (y + mapH * 4);
						yOrder[yOrderPoint++] = x;
					}
				}
			}
		}
	}

	/**
	 * data holds animation id, x, y and a fourth value; id -1 marks a multi-part entry whose
	 * fourth value indexes multiAnimNPCs, otherwise the animation's size box offset by x and y is
	 * tested against the view.
	 */
	protected final boolean mapNPCInScreen(short data[])
	{
		boolean isInView = false;
		int animateId = data[0], aniSetId = 0;
		if (animateId == -1)
		{
			// 多列数据
			short cData[][] = (short[][]) mapData.map.multiAnimNPCs.elementAt(data[3]);
			isInView = checkMultiAnimNPCInView(cData);
		}
		else
		{
			int box[] = MapData.mapNpcAnimateSet[aniSetId].getAnimateSize(data[0]);
			isInView = MathUtil.rectIntersect(box[0] + data[1], box[1] + data[2], box[2], box[3], viewX, viewY, showWidth, showHeight);
		}
		return isInView;
	}

	/**
	 * 对图像深度进行排列 希尔排序
	 */
	protected final void sort(short items[], int start, int itemsCount)
	{
		// Shell sort of four-short records from record start for itemsCount records, ascending by
		// key then x, each record moved as a block through temp.
		short[] temp = new short[4];
		int n = itemsCount, t;
		// Start at table index 7 and advance while the gap is at most n / 9, up to index 17; gaps
		// not below n do nothing, so for n = 50 the effective gaps are 23, 10, 4, 1.
		for (t = 7; t < 17 && sortTable[t] <= n / 9; t++)
		{
		}
		for (int h; t >= 0; t--)
		{
			h = sortTable[t];
			for (int i = h, id, j; i < n; ++i)
			{
				id = (i + start) << 2;
				System.arraycopy(items, id, temp, 0, 4);
				for (j = i - h; j >= 0; j -= h)
				{
					// Compares keys, falling back to x on equal keys; only a strictly greater
					// record is shifted, so equal records do not pass each other within one
					// insertion.
					int v = (items[((j + start) << 2) + 2] - temp[2]) == 0 ? items[((j + start) << 2) + 3] - temp[3] : items[((j + start) << 2) + 2] - temp[2];
					if (v > 0)
					{
						id = (j + h + start) << 2;
						System.arraycopy(items, (j + start) << 2, items, id, 4);
					}
					else
					{
						break;
					}
				}
				id = (j + h + start) << 2;
				System.arraycopy(temp, 0, items, id, 4);
			}
		}
	}

	protected final void addMapNpcDirtyData(int box[], int viewX, int viewY)
	{
		// Converts box to screen coordinates and pads it 8 pixels on each side, altering the
		// caller's array; e.g. box (100,50,32,32) with view (60,20) becomes (32,22,48,48).
		box[0] -= viewX + 8;
		box[1] -= viewY + 8;
		box[2] += 16;
		box[3] += 16;
		// Merges into the first intersecting rectangle only; otherwise a copy is stored so later
		// changes to box do not reach the list.
		for (int i = 0, size = mapNpcDirtyData.size(), tmp[]; i < size; i++)
		{
			tmp = (int[]) mapNpcDirtyData.elementAt(i);
			if (MathUtil.rectIntersect(tmp, box))
			{
				MathUtil.mergeBox(tmp, box);
				return;
			}
		}
		int arr[] = new int[4];
		System.arraycopy(box, 0, arr, 0, 4);
		mapNpcDirtyData.addElement(arr);
	}

	protected final boolean checkMultiAnimNPCInView(short[][] childrenData)
	{
		boolean inView = false;
		for (int ci = 0; ci < childrenData.length; ci++)
		{
			// Overwrites the shared box field; each child row is animation id, x, y, and the scan
			// stops at the first visible child.
			box = MapData.mapNpcAnimateSet[0].getAnimateBox(box, childrenData[ci][0]);
			box[0] += childrenData[ci][1];
			box[1] += childrenData[ci][2];
			inView = MathUtil.rectIntersect(box[0], box[1], box[2], box[3], viewX, viewY, showWidth, showHeight);
			if (inView)
			{
				break;
			}
		}
		return inView;
	}

	protected final void drawMultiAnimNPC(int layerIndex, short[][] nData, int[] npcBox, Graphics g, int viewX, int viewY)
	{
		int aniSetId = 0;
		for (int i = 0; i < nData.length; i++)
		{
			drawSingleAnimNPC(layerIndex, aniSetId, nData[i], npcBox, g, viewX, viewY);
		}
	}

	protected final void drawSingleAnimNPC(int layerIndex, int aniSetId, short[] data, int[] npcBox, Graphics g, int viewX, int viewY)
	{
		// OpenGL mode has no buffer or dirty rectangles, so every animation is drawn and advanced
		// each frame.
		if (Canvas.openglMode)
		{
			drawMapNpc(g, viewX, viewY, data, showMapNpcAnimate);
		}
		else
		{
			int animateId = data[0];
			npcBox = MapData.mapNpcAnimateSet[aniSetId].getAnimateBox(npcBox, animateId);
			npcBox[0] += data[1];
			npcBox[1] += data[2];
			// useDirty matches the test drawStillMapNpc uses to bake animations into the buffer;
			// those are redrawn only inside dirty rectangles, while the rest are drawn with their
			// frame advanced and their screen box recorded as dirty.
			boolean useDirty = !showMapNpcAnimate || (MapData.mapNpcAnimateSet[aniSetId].getAnimateFrameCount(animateId) <= 1 && mapData.useImageBuffer);
			if (useDirty)
			{
				// 开启顺畅模式
				if (layerIndex != 0)
				{
					// Returns the shared list, and shifts npcBox to screen coordinates in place.
					Vector drawData = getMapNpcDirtyList(npcBox, viewX, viewY);
					if (drawData != null)
					{
						for (int j = 0, r[], size = drawData.size() - 1; j <= size; j++)
						{
							r = (int[]) drawData.elementAt(j);
							// Clip rectangles are trimmed to end at the window's bottom edge.
							if (r[1] + r[3] > windowHeight)
							{
								r[3] = windowHeight - r[1];
							}
							g.setClip(r[0], r[1], r[2], r[3]);
							drawMapNpc(g, viewX, viewY, data, false);
						}
						g.setClip(0, 0, viewWidth, viewHeight);
					}
				}
			}
			else
			{
				addMapNpcDirtyData(npcBox, viewX, viewY);
				drawMapNpc(g, viewX, viewY, data, true);
			}
		}
	}

	protected final void drawMap(Graphics g, int x, int y)
	{
		if (Canvas.openglMode)
		{
			if (openglMapGridPaint == null)
			{
				// Grid cells are 10 tiles square measured in tileWidth, built once and reused
				// until destroy.
				openglMapGridSize = mapData.tileWidth * 10;
				int col = (mapData.map.width + openglMapGridSize - 1) / openglMapGridSize, row = (mapData.map.height + openglMapGridSize - 1) / openglMapGridSize;
				openglMapGridPaint = new GLGraphics[row][col];
				for (int i = 0; i < row; i++)
				{
					for (int j = 0; j < col; j++)
					{
						GLGraphics gg = new GLGraphics();
						for (int ii = i * 10; ii < i * 10 + 10 && ii < mapData.tileYCount; ii++)
						{
							Object lineData = mapData.mapDataBuffer[ii];
							for (int jj = j * 10; jj < j * 10 + 10 && jj < mapData.tileXCount; jj++)
							{
								int x1 = jj * mapData.tileWidth;
								int y1 = ii * mapData.tileHeight;
								drawMapTile(gg, x1, y1, jj, lineData);
							}
						}
						openglMapGridPaint[i][j] = gg;
					}
				}
			}
			GLGraphics gg = (GLGraphics) g;
			gg.translate(-x, -y);
			int startX = x / openglMapGridSize;
			int startY = y / openglMapGridSize;
			// E.g. cell size 320, x 500 and showWidth 480 give cells 1 to 3 across, covering
			// pixels 320 to 1280.
			int endX = (showWidth + x + openglMapGridSize - 1) / openglMapGridSize;
			int endY = (showHeight + y + openglMapGridSize - 1) / openglMapGridSize;
			if (startX < 0)
			{
				startX = 0;
			}
			if (startY < 0)
			{
				startY = 0;
			}
			if (endX > openglMapGridPaint[0].length)
			{
				endX = openglMapGridPaint[0].length;
			}
			if (endY > openglMapGridPaint.length)
			{
				endY = openglMapGridPaint.length;
			}
			for (int i = startY; i < endY; i++)
			{
				for (int j = startX; j < endX; j++)
				{
					gg.drawBatch(openglMapGridPaint[i][j]);
				}
			}
			gg.translate(x, y);
		}
		else
		{
			// 采用图片缓冲
			if (mapData.useImageBuffer && mapData.bgImg != null)
			{
				// The buffer image holds bgCellW by bgCellH tiles with wrap-around: tile (i, j)
				// sits at (i % bgCellW, j % bgCellH), so scrolling repaints only the tiles that
				// entered.
				int startTileX = x / mapData.tileWidth, endTileX = mapData.bgCellW + startTileX - 1, startTileY = y / mapData.tileHeight, endTileY = mapData.bgCellH + startTileY - 1, oldAfterEnterX, oldBeforeEnterX, oldAfterEnterY, oldBeforeEnterY, startMapX, endMapX, startMapY, endMapY;
				// 首次
				if (mapData.isFirstBgImage)
				{
					mapData.isFirstBgImage = false;
					mapData.gg.setColor(0);
					mapData.gg.setClip(0, 0, mapData.bgWidth, mapData.bgHeight);
					mapData.gg.fillRect(0, 0, mapData.bgWidth, mapData.bgHeight);
					drawCellMap(startTileX, startTileY, endTileX, endTileY);
					oldStartTileX = startTileX;
					oldEndX = endTileX;
					oldStartTileY = startTileY;
					oldEndY = endTileY;
				}
				// 左右移动处理
				if (oldStartTileX != startTileX)
				{
					// View moved toward smaller x: new columns run from startTileX to just before
					// the old start, capped at the new end; otherwise from just after the old end,
					// at least startTileX, to endTileX, e.g. old 5..20, new 7..22 repaints columns
					// 21 and 22.
					if (startTileX < oldStartTileX)
					{
						// Move To Right
						oldAfterEnterX = startTileX;
						oldBeforeEnterX = oldStartTileX - 1;
						if (oldBeforeEnterX > endTileX)
						{
							oldBeforeEnterX = endTileX;
						}
					}
					else
					{
						// MoveTo Left
						oldAfterEnterX = oldEndX + 1;
						oldBeforeEnterX = endTileX;
						if (oldAfterEnterX < startTileX)
						{
							oldAfterEnterX = startTileX;
						}
					}
					// Repaints the new columns over the old rows, then stores the new column range
					// so the row repaint below spans it.
					drawCellMap(oldAfterEnterX, oldStartTileY, oldBeforeEnterX, oldEndY);
					oldStartTileX = startTileX;
					oldEndX = endTileX;
				}
				// 上下移动处理
				if (oldStartTileY != startTileY)
				{
					// Rows follow the same rule as columns.
					if (startTileY < oldStartTileY)
					{
						// Move To Down
						oldAfterEnterY = startTileY;
						oldBeforeEnterY = oldStartTileY - 1;
						if (oldBeforeEnterY > endTileY)
						{
							oldBeforeEnterY = endTileY;
						}
					}
					else
					{
						// MoveTo Up
						oldAfterEnterY = oldEndY + 1;
						oldBeforeEnterY = endTileY;
						if (oldAfterEnterY < startTileY)
						{
							oldAfterEnterY = startTileY;
						}
					}
					drawCellMap(oldStartTileX, oldAfterEnterY, oldEndX, oldBeforeEnterY);
					oldStartTileY = startTileY;
					oldEndY = endTileY;
				}
				// Buffer offsets of the window's near and far edges; when the far offset is not
				// past the near one, the window wraps across the buffer edge on that axis.
				startMapX = x % mapData.bgWidth;
				endMapX = (windowWidth + x) % mapData.bgWidth;
				startMapY = y % mapData.bgHeight;
				endMapY = (windowHeight + y) % mapData.bgHeight;
				// 缓冲区
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				// One, two or four pieces are drawn depending on which axes wrap: e.g. bgWidth
				// 512, x 400, window 480 gives offsets 400 and 368, so a 112-pixel piece comes
				// from offset 400 and a 368-pixel piece from offset 0 beside it.
				if (endMapX > startMapX)
				{
					if (endMapY > startMapY)
					{
						g.drawImage(mapData.bgImg, -startMapX + vx, -startMapY + vy, 0);
					}
					else
					{
						// 上下移动
						g.clipRect(vx, vy, windowWidth, mapData.bgHeight - startMapY);
						g.drawImage(mapData.bgImg, -startMapX + vx, -startMapY + vy, 0);
						g.setClip(clipX, clipY, clipW, clipH);
						g.clipRect(vx, mapData.bgHeight - startMapY + vy, windowWidth, endMapY);
						g.drawImage(mapData.bgImg, -startMapX + vx, mapData.bgHeight - startMapY + vy, 0);
					}
				}
				else
				{
					if (endMapY > startMapY)
					{
						// 左右移动
						g.clipRect(vx, vy, mapData.bgWidth - startMapX, windowHeight);
						g.drawImage(mapData.bgImg, -startMapX + vx, -startMapY + vy, 0);
						g.setClip(clipX, clipY, clipW, clipH);
						g.clipRect(mapData.bgWidth - startMapX + vx, vy, endMapX, windowHeight);
						g.drawImage(mapData.bgImg, mapData.bgWidth - startMapX + vx, -startMapY + vy, 0);
					}
					else
					{
						// 缓冲区
						g.clipRect(vx, vy, mapData.bgWidth - startMapX, mapData.bgHeight - startMapY);
						g.drawImage(mapData.bgImg, -startMapX + vx, -startMapY + vy, 0);
						g.setClip(clipX, clipY, clipW, clipH);
						g.clipRect(mapData.bgWidth - startMapX + vx, vy, endMapX, mapData.bgHeight - startMapY);
						g.drawImage(mapData.bgImg, mapData.bgWidth - startMapX + vx, -startMapY + vy, 0);
						g.setClip(clipX, clipY, clipW, clipH);
						g.clipRect(vx, mapData.bgHeight - startMapY + vy, mapData.bgWidth - startMapX, endMapY);
						g.drawImage(mapData.bgImg, -startMapX + vx, mapData.bgHeight - startMapY + vy, 0);
						g.setClip(clipX, clipY, clipW, clipH);
						g.clipRect(mapData.bgWidth - startMapX + vx, mapData.bgHeight - startMapY + vy, endMapX, endMapY);
						g.drawImage(mapData.bgImg, mapData.bgWidth - startMapX + vx, mapData.bgHeight - startMapY + vy, 0);
					}
				}
				g.setClip(clipX, clipY, clipW, clipH);
			}
			else
			{
				drawMapNoBuffer(g, x, y);
			}
		}
	}

	private Vector getMapNpcDirtyList(int[] box, int viewX, int viewY)
	{
		// Shifts box into screen coordinates in place, then collects the dirty rectangles it
		// touches; null when none.
		box[0] -= viewX;
		box[1] -= viewY;
		Vector v = curDirtyList;
		v.removeAllElements();
		for (int i = 0, size = mapNpcDirtyData.size(); i < size; i++)
		{
			int dirty[] = (int[]) mapNpcDirtyData.elementAt(i);
			if (MathUtil.rectIntersect(box, dirty))
			{
				v.addElement(dirty);
			}
		}
		return v.size() == 0 ? null : v;
	}

	/**
	 * 绘制地图NPC的当前帧，changeFrame为true时推进到下一帧
	 */
	private void drawMapNpc(Graphics g, int viewX, int viewY, short[] data, boolean changeFrame)
	{
		// data[3] is the current frame; advancing writes it back into the shared map data and
		// wraps to 0 at the animation length.
		int animateId = data[0], x = data[1] - viewX, y = data[2] - viewY, frame = data[3];
		int aniSetId = 0;
		MapData.mapNpcAnimateSet[aniSetId].drawAnimateFrame(g, animateId, frame, x, y);
		if (changeFrame)
		{
			frame++;
			if (frame >= MapData.mapNpcAnimateSet[aniSetId].getAnimateLength(animateId))
			{
				frame = 0;
			}
			data[3] = (short) frame;
		}
	}

	/**
	 * Records are buffer x, y, w, h then map-pixel x, y, w, h; a tile touching a rectangle adds
	 * nothing, one meeting a right edge widens it, one meeting a bottom edge heightens it,
	 * otherwise a new one-tile record is added.
	 */
	private void mergeMapNpcDrawBox(Vector drawData, int x, int y, int tileX, int tileY)
	{
		int count = drawData.size();
		boolean includeFound = false, mergeFound = false;
		for (int i = 0; i < count; i++)
		{
			int data[] = (int[]) drawData.elementAt(i);
			if (MathUtil.rectIntersect(data[0], data[1], data[2], data[3], x, y, mapData.tileWidth, mapData.tileHeight))
			{
				includeFound = true;
				break;
			}
		}
		if (!includeFound)
		{
			for (int i = 0; i < count; i++)
			{
				int data[] = (int[]) drawData.elementAt(i);
				if (data[0] + data[2] == x && data[1] <= y)
				{
					data[2] += mapData.tileWidth;
					data[6] += mapData.tileWidth;
					mergeFound = true;
				}
				else if (data[1] + data[3] == y && data[0] <= x)
				{
					data[3] += mapData.tileHeight;
					data[7] += mapData.tileHeight;
					mergeFound = true;
				}
				if (mergeFound)
				{
					break;
				}
			}
			if (!mergeFound)
			{
				drawData.addElement(new int[] { x, y, mapData.tileWidth, mapData.tileHeight, mapData.tileWidth * tileX, mapData.tileHeight * tileY, mapData.tileWidth, mapData.tileHeight });
			}
		}
	}

	/**
	 * 生成缓冲图像 传入绘图操作
	 */
	private void drawCellMap(int startX, int startY, int endX, int endY)
	{
		// Tiles are painted into the buffer first, then still map animations of every layer are
		// redrawn over the merged repainted areas so those areas keep them.
		Vector mapNpcDrawData = new Vector();
		for (int j = startY; j <= endY; j++)
		{
			// Rows and columns off the map are skipped, and nothing is drawn once the tile data is
			// released.
			if (j < 0 || j >= mapData.tileYCount || mapData.mapDataBufferReleased)
			{
				continue;
			}
			final Object lineData = mapData.mapDataBuffer[j];
			int sy = (j % mapData.bgCellH) * mapData.tileHeight;
			for (int i = startX; i <= endX; i++)
			{
				if (i < 0 || i >= mapData.tileXCount)
				{
					continue;
				}
				int sx = (i % mapData.bgCellW) * mapData.tileWidth;
				drawMapTile(mapData.gg, sx, sy, i, lineData);
				mergeMapNpcDrawBox(mapNpcDrawData, sx, sy, i, j);
			}
		}
		for (int i = 0; i < mapNpcDrawData.size(); i++)
		{
			int[] data = (int[]) mapNpcDrawData.elementAt(i);
			for (int j = 0; j < GameConfig.LAYER_CNT; j++)
			{
				// data[0] - data[4] and data[1] - data[5] convert map pixels to buffer pixels for
				// that rectangle.
				drawStillMapNpc(mapData.gg, mapData.map.layerData[j], data[4], data[5], data[6], data[7], data[0] - data[4], data[1] - data[5]);
			}
		}
	}

	/**
	 * 画静态的图片
	 */
	private void drawStillMapNpc(Graphics g, Vector npcsByLayer, int mapBoxX, int mapBoxY, int mapBoxWidth, int mapBoxHeight, int offsetX, int offsetY)
	{
		// Clips to the buffer rectangle; sprite entries are skipped, and frame 0 is drawn for
		// single-frame animations, or any animation when animation display is off, whose box meets
		// the map-space rectangle.
		if (!Canvas.openglMode)
			g.setClip(mapBoxX + offsetX, mapBoxY + offsetY, mapBoxWidth, mapBoxHeight);
		boolean inView = false;
		int[] box = new int[4];
		for (int i = 0; i < npcsByLayer.size(); i++)
		{
			if (npcsByLayer.elementAt(i) instanceof IYorder)
			{
				continue;
			}
			short[] npcData = (short[]) npcsByLayer.elementAt(i);
			int animateId = npcData[0], aniSetId = 0;
			if (animateId == -1)
			{
				// 多序列
				short[][] cData = (short[][]) mapData.map.multiAnimNPCs.elementAt(npcData[3]);
				for (int ci = 0; ci < cData.length; ci++)
				{
					animateId = cData[ci][0];
					// 具有多帧性质的紧后再用~~
					if (MapData.mapNpcAnimateSet[aniSetId].getAnimateFrameCount(animateId) <= 1 || !showMapNpcAnimate)
					{
						box = MapData.mapNpcAnimateSet[aniSetId].getAnimateBox(box, animateId);
						box[0] += cData[ci][1];
						box[1] += cData[ci][2];
						inView = MathUtil.rectIntersect(box[0], box[1], box[2], box[3], mapBoxX, mapBoxY, mapBoxWidth, mapBoxHeight);
						if (inView)
						{
							MapData.mapNpcAnimateSet[aniSetId].drawAnimateFrame(g, animateId, 0, cData[ci][1] + offsetX, cData[ci][2] + offsetY);
						}
					}
				}
			}
			else
			{
				// 具有多帧性质的紧后再用~~
				if (MapData.mapNpcAnimateSet[aniSetId].getAnimateFrameCount(animateId) <= 1 || !showMapNpcAnimate)
				{
					box = MapData.mapNpcAnimateSet[aniSetId].getAnimateBox(box, animateId);
					box[0] += npcData[1];
					box[1] += npcData[2];
					inView = MathUtil.rectIntersect(box[0], box[1], box[2], box[3], mapBoxX, mapBoxY, mapBoxWidth, mapBoxHeight);
					if (inView)
					{
						MapData.mapNpcAnimateSet[aniSetId].drawAnimateFrame(g, animateId, 0, npcData[1] + offsetX, npcData[2] + offsetY);
					}
				}
			}
		}
		// Restore the clip to the whole buffer or, without one, the whole view.
		if (mapData.useImageBuffer)
		{
			if (!Canvas.openglMode)
				g.setClip(0, 0, mapData.bgWidth, mapData.bgHeight);
		}
		else
		{
			if (!Canvas.openglMode)
				g.setClip(0, 0, viewWidth, viewHeight);
		}
	}

	private void drawMapTile(Graphics g, int x, int y, int tileX, Object lineData)
	{
		if (mapData.mapDataBufferReleased)
			return;
		// Each int packs up to three stacked tiles of image index, transform and frame + 1, each
		// drawn only if the one under it exists: bits 29-31, 27-28, 22-26; then 18-21, 16-17,
		// 11-15; then 7-10, 5-6, 0-4.
		int cc = ((int[]) lineData)[tileX], lfid, fid, trans;
		// E.g. cc = 1 << 29 | 3 << 22 draws frame 2 of image 1 untransformed and, with bits 0-21
		// clear, nothing more.
		if ((cc & 0xFFC00000) != 0)
		{
			// Masking after the arithmetic shift keeps a set sign bit from leaking into the image
			// index.
			lfid = (cc >> 29) & 0x07;
			trans = (cc >> 27) & 0x03;
			fid = ((cc >> 22) & 0x1F) - 1;
			mapData.landformImages[lfid].drawFrame(g, fid, x, y, trans);
			if ((cc & 0x003FF800) != 0)
			{
				lfid = (cc >> 18) & 0xF;
				trans = (cc >> 16) & 0x3;
				fid = ((cc >> 11) & 0x1F) - 1;
				mapData.landformImages[lfid].drawFrame(g, fid, x, y, trans);
				if ((cc & 0x000007FF) != 0)
				{
					lfid = (cc >> 7) & 0xF;
					trans = (cc >> 5) & 0x3;
					fid = (cc & 0x1F) - 1;
					mapData.landformImages[lfid].drawFrame(g, fid, x, y, trans);
				}
			}
		}
	}

	private void drawMapNoBuffer(Graphics g, int viewX, int mapY)
	{
		// Draws each tile of the visible range straight to g, clamped to the map, with one extra
		// tile at the far edges to cover partly visible tiles.
		int startX = mapData.getTileX(viewX), startY = mapData.getTileY(mapY);
		if (startX < 0)
		{
			startX = 0;
		}
		if (startY < 0)
		{
			startY = 0;
		}
		int endX = Math.min(mapData.tileXCount, mapData.getTileX(windowWidth + viewX) + 1), endY = Math.min(mapData.tileYCount, mapData.getTileY(windowHeight + mapY) + 1);
		for (int i = startY; i < endY; i++)
		{
			if (i < 0 || i >= mapData.tileYCount || mapData.mapDataBufferReleased)
			{
				continue;
			}
			final Object lineData = mapData.mapDataBuffer[i];
			for (int j = startX; j < endX; j++)
			{
				if (j < 0 || j >= mapData.tileXCount)
				{
					continue;
				}
				// Tile pixel position minus the view origin gives the screen position.
				int x = mapData.tileWidth * j - viewX, y = mapData.tileHeight * i - mapY;
				drawMapTile(g, x, y, j, lineData);
			}
		}
	}

}
