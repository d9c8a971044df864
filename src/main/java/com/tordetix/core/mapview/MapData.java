/*
 * Holds the view-side data of one loaded GameMap: a blurred tile buffer, landform images, shared
 * NPC animations, and a collision grid with twice the tile resolution on each axis. The
 * constructor calls rebuildViewData. That method sets the tile sizes, builds the tile buffer, and
 * derives the path-cell sizes and counts. It then loads the collision grid and the background
 * image buffer, in that order. Movement checks read the grid by pixel coordinates through getCellX
 * and getCellY, and a set mask bit marks a cell as passable for that layer.
 */
package com.tordetix.core.mapview;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.map.LandformImage;
import com.tordetix.core.util.MathUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapData {
	/**
	 * Collision bits per cell: a set bit means the cell is passable for that layer, and a clear
	 * bit blocks it.
	 */
	public static final byte CELL_MASK_SIGHT          = 1;
	public static final byte CELL_MASK_GROUND    = 2;
	public static final byte CELL_MASK_SKY    = 4;
	private static final byte PATH_SHIFT                                = 1;//碰撞汇总时在行列左移位数（及碰撞横纵切分数量为地图切图数量的2倍）
	
	// 当前的map数据
    public GameMap map;
	public int[][] mapDataBuffer			 = null;
	/**
	 * True while mapDataBuffer is null; it guards release and rebuild so each runs once per cycle.
	 */
	public boolean mapDataBufferReleased     = true;
	// 地图碰撞信息
	public byte[][] mapCollisonData			 = null;
	public LandformImage[] landformImages = null;

	public static PipAnimateSet mapNpcAnimateSet[] = null;
	/**
	 * Static, and set by each constructor, so the NPC animations load again once for each new
	 * MapData.
	 */
	public static boolean mapNpcAnimateNeedLoad = true;
	public int bgCellW;
	public int bgCellH;
	public int bgWidth;
	public int bgHeight;
	public Graphics gg;
	
	/** 整剖成多少格子的宽高*/
	public int  tileXCount;
	public int  tileYCount;
	/** 图片的宽高*/
	public int  tileWidth;
	public int tileHeight;
	/** 路面信息格子的宽高*/
	public int  pathTileWidth;
	public int pathTileHeight;
	/** 路面信息格子的数量*/
	public int  pathTileXCount;
	public int  pathTileYCount;
	
	public static MiniMap miniMap;
	public int getTileX(int x)
	{
		return x / tileWidth;
	}
	
	public int getTileY(int y)
	{
		return y / tileHeight;
	}
	
	public int getCellX(int x)
	{
		return x / pathTileWidth;
	}
	
	public int getCellY(int y)
	{
		return y / pathTileHeight;
	}

    public int getMapHeight()
    {
        return map != null ? map.height: GameView.viewHeight;
    }

    public int getMapWidth()
    {
         return map != null?map.width: GameView.viewWidth;
    }
	
	public MapData(GameMap map)
	{
		this.map = map;
		miniMap = GameMIDlet.inst.createMiniMap();
		mapNpcAnimateNeedLoad = true;
		
		rebuildViewData();
	}
	
	/**
	 * Order matters here. The tile sizes feed the path-cell sizes, and the path counts must be set
	 * before rebuildMapCollisionData sizes the grid. Any exception stops the remaining steps.
	 */
	public void rebuildViewData()
	{
		try {
			
			tileWidth = this.map.owner.blurTileWidth;
			tileHeight = this.map.owner.blurTileHeight;
            
			this.landformImages = this.map.owner.loadAllLandformImage();
			createMapDataBuffer();
			mapDataBufferReleased = false;
			
			if (mapNpcAnimateNeedLoad) {
				mapNpcAnimateSet = null;
				mapNpcAnimateSet = this.map.owner.loadNPCAnimates();
				mapNpcAnimateNeedLoad = false;
			}
			
			tileXCount = this.map.mapData[0].length;
			tileYCount = this.map.mapData.length;
			// 路面信息格子为图片格子的2倍
			pathTileWidth = (tileWidth  >> PATH_SHIFT);
			pathTileHeight = (tileHeight  >> PATH_SHIFT);
			pathTileXCount = tileXCount  << PATH_SHIFT;
			pathTileYCount = tileYCount << PATH_SHIFT;
			
			rebuildMapCollisionData();
			
			rebuildImageBuffer();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the smallest of currentResult and the distances computed for the blocked cells the
	 * box overlaps. Passable cells leave the result unchanged.
	 */
	public int collisionMap(int x, int y, int w, int h, int direct, int oldX, int oldY, int currentResult, byte mask) {
		int result = currentResult;
		if ((GameView.inst != null) && (this.map != null)) {
			int startX = getCellX((short)x);
			int startY = getCellY((short)y);
			// Adds one cell when the right edge is not on a cell boundary. With x 10, w 20 and
			// 16-pixel cells, cells 0 to 2 are scanned and rectIntersect drops cell 2.
			int endX = getCellX((short)(x + w)) + (((x + w) % this.pathTileWidth == 0) ? 0: 1);
			int endY = getCellY((short)(y + h)) + (((y + h) % this.pathTileHeight == 0) ? 0: 1);
			startX = startX < 0 ? 0: startX;
			startY = startY < 0 ? 0: startY;
			endX = endX >= this.pathTileXCount ? this.pathTileXCount - 1: endX;
			endY = endY >= this.pathTileYCount ? this.pathTileYCount - 1: endY;
			
			for (int i = startY; i <= endY; i++) {
				int y1 = i * this.pathTileHeight;
				for (int j = startX; j <= endX; j++) {
					int oldResult = result;
					int x1 = j * this.pathTileWidth;
					int w1 = this.pathTileWidth;
					int h1 = this.pathTileHeight;
					if (MathUtil.rectIntersect(x1, y1, w1, h1, x, y, w, h)) {
						//该格不可通行
						if (((this.mapCollisonData[i][j] & mask) == 0) ) {
							result = MathUtil.calculateDistance(x1, y1, w1, h1, oldX, oldY, w, h, direct);
						}
						result = Math.min(result, oldResult);
					}
				}
			}
		}
		return result;
	}
	
	/** 重新生成背景贴图缓存*/
    public void rebuildImageBuffer()
    {
    	// No background image is built in OpenGL mode.
    	if (Canvas.openglMode) {
			return;
		}
        if(useImageBuffer)
        {
            // One extra cell, plus one more for a partial tile. A 240-pixel view with 32-pixel
            // tiles gives 8, then 9 cells and a 288-pixel buffer, enough to cover a view that
            // starts mid-tile.
            bgCellW = GameView.viewWidth / tileWidth + 1;
            bgCellH = GameView.viewHeight/ tileHeight + 1;
            if(GameView.viewWidth % tileWidth != 0)
            {
                bgCellW++;
            }
            if(GameView.viewHeight % tileHeight != 0)
            {
                bgCellH++;
            }
            bgWidth = bgCellW * tileWidth;
            bgHeight = bgCellH * tileHeight;
            this.bgImg = null;
            this.bgImg  = Image.createImage(bgWidth, bgHeight);
            gg = bgImg.getGraphics();
            isFirstBgImage = true;
        }
    }
    
    /** 重新生成碰撞区域*/
    public void rebuildMapCollisionData()
    {
        try
        {
            if (this.map.owner != null)
            {           
                // The low four bits of playerNextMap name the collision file. Without an owner,
                // the previous rawCollisionData is reused.
                int mapID = GameMIDlet.inst.getWorld().playerNextMap & 15;
                rawCollisionData = (byte[]) this.map.owner.getFileFromPackage(mapID + ".mc");	
            }
            this.mapCollisonData = GamePackage.loadCollision(rawCollisionData, pathTileYCount, 
            		pathTileXCount);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
           
        }
    }
    
    /** 释放地图数据，减少内存用量*/
	public void releaseMapDataBuffer()
	{
		if(!mapDataBufferReleased)
		{
			mapDataBufferReleased = true;
			mapDataBuffer = null;
			System.gc();
			return;
		}
	}
	
	/** 重建地图数据*/
	public void rebuildMapDataBuffer()
	{
		if(mapDataBufferReleased)
		{
			createMapDataBuffer();
			mapDataBufferReleased = false;
			// Resets isFirstBgImage, as rebuildImageBuffer does.
			isFirstBgImage = true;
			return;
		}
	}
	
	/**
	 * Tests only the path cell under the point, for the ground bit. Points outside the grid return
	 * false.
	 */
	public boolean canMove(int x,int y, boolean fly)
	{
		byte mask = CELL_MASK_GROUND;

		int testx = getCellX(x);
		int testy =  getCellY(y);
		return testx >= 0 && testx < mapCollisonData[0].length && testy >= 0 && testy < mapCollisonData.length
				&& 0 != (mapCollisonData[testy][testx] & mask);
	}
	// 贴图图片
	public Image bgImg  = null;
	public boolean useImageBuffer = true;
	public boolean isFirstBgImage   = true;
	// 当前node的所有碰撞的信息
	public byte[] rawCollisionData = null;
	
	/** 创建格子缓存*/
	private void createMapDataBuffer()
	{
		mapDataBuffer = map.createBlurMapBuffer(landformImages);
	}
	
    /** 擦除指定区域的碰撞，使其可在地面通行*/
	public void eraseCollision(int tx, int ty, int tw, int th)
	{
		// Arguments are in path cells with exclusive ends and are clamped to the grid. Setting the
		// ground bit leaves the other bits as they were.
		int tx2 = tx + tw;
		int ty2 = ty + th;
		tx = tx < 0 ? 0 : tx;
		ty = ty < 0 ? 0 : ty;
		tx2 = tx2 > pathTileXCount ? pathTileXCount : tx2;
		ty2 = ty2 >= pathTileYCount ? pathTileYCount : ty2;
		
		for(int x = tx;x < tx2;x++)
		{
			for(int y = ty;y < ty2;y++)
			{
				mapCollisonData[y][x] |= CELL_MASK_GROUND;
			}
		}
	}
	/**
	 * Pixel-rect test that returns true on any blocked cell or when the rect leaves the map. End
	 * cells use the last pixel, so x 16 and w 16 with 16-pixel cells checks only column 1.
	 */
	public boolean collisionMap(int x, int y, int w, int h, byte mask)
	{
		if (x < 0 || y < 0 || x + w > map.width || y + h > map.height)
		{
			return true;
		}
		int startCellX = getCellX(x);
		int startCellY = getCellY(y);
		int endCellX = getCellX(x + w - 1);
		int endCellY = getCellY(y + h - 1);
		
		for (int row = startCellY; row <= endCellY; row++) {
			for (int col = startCellX; col <= endCellX; col++) {
				if ((mapCollisonData[row][col] & mask) == 0) {
					return true;
				}
			}
		}
		return false;
	}

    
}
