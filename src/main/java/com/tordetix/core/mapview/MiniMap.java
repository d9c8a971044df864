/*
 * Loads the current map's minimap image and keeps the last constructed instance in a static field.
 * The constructor looks the PNG up in the resource manager; if it is absent, it requests the file
 * with UAUtil.sendGetFile, and setMiniMapFile later passes the fetched bytes to that instance. In
 * OpenGL mode the image is also registered as a dynamic texture under the map group, and destroy
 * unregisters it.
 */
package com.tordetix.core.mapview;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.util.UAUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MiniMap 
{
	private static MiniMap inst;
	protected Image miniMapImage = null;
	protected String miniMapName;
	protected int imgWidth;
	protected int imgHeight;
	protected GLTextureWrapper miniMapTexture;
	public static boolean miniMapShow = false;

	public MiniMap()
	{
		inst = this;
		loadMiniMap();
	}

	public abstract void drawMiniMap(Graphics g);

	public static String getMinimapFileName() 
	{
		// Map id 35 gives 2_3.png: the high bits, an underscore, then the low four bits.
		return (GameMIDlet.inst.getWorld().currentMap.id >> 4) + "_" + (GameMIDlet.inst.getWorld().currentMap.id & 15)
				+ ".png";
	}

	public void cycle() 
	{
	}
	
	protected void loadMiniMap() 
	{
		if (miniMapImage == null && GameMIDlet.inst.getWorld() != null && GameMIDlet.inst.getWorld().currentMap != null) 
		{
			String fileName = getMinimapFileName();
			byte[] bytes = GameMain.resourceManager.findResource(fileName);
			if (bytes == null) 
			{	
				UAUtil.sendGetFile(fileName);
			} 
			else
			{
				createMapImage(bytes);
			}
		}
	}
	
	public void destroy()
	{
		if (Canvas.openglMode && miniMapImage != null)
		{
			GLTextureManager.unregisterDynamicImage("map", miniMapName);
			miniMapImage = null;			
		}
	}
	
	protected void createMapImage(byte[] bytes)
	{
		if (Canvas.openglMode) 
		{
			// Unregisters any previous texture before the new image replaces it.
			destroy();
		}
		this.miniMapImage = Image.createImage(bytes, 0, bytes.length);
		imgWidth = miniMapImage.getWidth();
		imgHeight = miniMapImage.getHeight();
		if (Canvas.openglMode) 
		{
			int[][] pos = new int[1][];
			
			miniMapName = getMinimapFileName();
			miniMapTexture = new GLTextureWrapper(GLTextureManager.registerDynamicImage("map",
					getMinimapFileName(), new GLBitmap[] { new GLBitmap(
							this.miniMapImage.getBitmap(), bytes) }, pos), 1);
			
			// pos[0] holds the area that registerDynamicImage filled in for the texture.
			miniMapTexture.defineArea(pos[0][0], pos[0][1], pos[0][2], pos[0][3]);
		}
	}

	public static void setMiniMapFile(byte[] bytes) 
	{ 
		// Needs a constructed MiniMap, since inst is null before the first one.
		inst.createMapImage(bytes);
	}
}
