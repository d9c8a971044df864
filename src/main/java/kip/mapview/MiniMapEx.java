/*
 * Draws sprite markers onto a minimap area described by the shared static miniMapConfig array.
 * drawSpriteInMiniMap walks the sprites in GameSpriteManager and, by each one's miniMapState,
 * hands it to drawPoint for a filled square or to drawIcon for an image, frame or animation. Both
 * turn a world position into a minimap one by a right shift and an offset. They then either clamp
 * it into the area with calcForcePosition or drop it when outOfMiniMap reports it outside.
 * getConfig and setConfig read and replace that same static array, so a change reaches every
 * caller.
 */
package kip.mapview;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.world.GameSpriteManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kip.sprite.GameNetPlayer;
import kip.sprite.GameRole;
import kip.sprite.GameSpriteEx;

public class MiniMapEx extends MiniMap
{
    /**
     * Index 0 of miniMapConfig. Indexes 1 to 6 below give the area's left and top, its width and
     * height, the square marker size and the shift that scales world coordinates down.
     */
    public static final byte MINI_MAP_CONIFG_ALPHA = 0;

    private static final byte MINI_MAP_SHOW_X = 1;
    private static final byte MINI_MAP_SHOW_Y = 2;
    private static final byte MINI_MAP_SHOW_WIDTH = 3;
    private static final byte MINI_MAP_SHOW_HEIGHT = 4;
    private static final byte MINI_MAP_POINT_SIZE = 5;
    private static final byte MINI_MAP_SCALE = 6;

    public int[] getConfig()
    {
        // Returns the shared array itself, so writing into it changes all later drawing.
        return miniMapConfig;
    }

    public void setConfig(int[] data)
    {
        // Although an instance method, this replaces the static array for every caller. The new
        // array needs at least seven entries in the index order above.
        miniMapConfig = data;
    }

    public static final byte STATE_UNSHOW = 0;                    //不显示
    public static final byte STATE_SHOW = 1;                      //显示
    public static final byte STATE_FLICKER = 2;                   //闪烁
    public static final byte STATE_FORCE = 3;                     //迫显,超出小地图显示区域则强制显示在小地图边界
    public static final byte STATE_FORCE_ICON = 4;                //迫显，贴图
    public static final byte STATE_ICON = 5;                      //贴图

    /**
     * With these defaults the area is 70 by 70 at (5, 5), markers are 4 pixels square and world
     * coordinates are divided by 8 through the shift of 3.
     */
    public static int[] miniMapConfig = new int[]
    {
        0XAF, 5, 5, 70, 70, 4, 3
    };

    public MiniMapEx()
    {
    }

    protected void createMapImage(byte[] mapIndex)
    {
    }

    /*
     *如果改变小地图大小,此函数需要修改
     */
    public static void drawSpriteInMiniMap(Graphics g)
    {
        // The count is read once. If the list shrinks during the pass, elementAt throws and the
        // catch below ends the whole pass.
        int size = GameSpriteManager.gameSprites.size();
        for (int i = 0; i < size; ++i)
        {
            GameSpriteEx sprite;
            try
            {
                sprite = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
            }
            catch (Exception e)
            {
                // Any failure to fetch or cast a sprite stops drawing all remaining sprites rather
                // than skipping only that one.
                return;
            }
            if (sprite.miniMapState <= 0)
                continue;

            // Only GameNetPlayer sprites are hidden when on another map or map instance than the
            // role. Other sprites keep drawing by their state.
            if (! (sprite.getMapId() == GameRole.role.getMapId() && sprite.getMapInstanceId() == GameRole.role.getMapInstanceId()) && sprite instanceof GameNetPlayer)
            {
                continue;
            }

            // A positive state without a case here draws nothing.
            switch (sprite.miniMapState)
            {
                case STATE_SHOW:
                    drawPoint(g, sprite.getX(), sprite.getY(), sprite.inMiniMapColor, -1, false);
                    break;
                case STATE_FLICKER:
                    drawPoint(g, sprite.getX(), sprite.getY(), sprite.inMiniMapColor, sprite.inMiniMapFlickerColor, false);
                    break;
                case STATE_FORCE:
                    drawPoint(g, sprite.getX(), sprite.getY(), sprite.inMiniMapColor, -1, true);
                    break;
                case STATE_FORCE_ICON:
                    drawIcon(g, sprite.inMiniMapIcon, sprite.inMiniMapIconIndex, sprite.getX(), sprite.getY(), true);
                    break;
                case STATE_ICON:
                    drawIcon(g, sprite.inMiniMapIcon, sprite.inMiniMapIconIndex, sprite.getX(), sprite.getY(), false);
                    break;
            }
        }
    }

    private static int[] calcForcePosition(int x, int y, int w, int h)
    {
        // Clamps the top-left corner so a w by h marker stays wholly inside the area. With the
        // defaults and w 4, an x of 78 becomes 5 + 70 - 4 = 71 and an x of 2 becomes 5.
        if (x < miniMapConfig[MINI_MAP_SHOW_X])
            x = miniMapConfig[MINI_MAP_SHOW_X];
        else if (x > miniMapConfig[MINI_MAP_SHOW_X] + miniMapConfig[MINI_MAP_SHOW_WIDTH] - w)
            x = miniMapConfig[MINI_MAP_SHOW_X] + miniMapConfig[MINI_MAP_SHOW_WIDTH] - w;

        if (y < miniMapConfig[MINI_MAP_SHOW_Y])
            y = miniMapConfig[MINI_MAP_SHOW_Y];
        else if (y > miniMapConfig[MINI_MAP_SHOW_Y] + miniMapConfig[MINI_MAP_SHOW_HEIGHT] - h)
            y = miniMapConfig[MINI_MAP_SHOW_Y] + miniMapConfig[MINI_MAP_SHOW_HEIGHT] - h;

        return new int[] {x, y};
    }

    /**
     * The far limit takes off the marker size, as calcForcePosition does. With the defaults and w
     * 4, any x from 5 to 71 counts as inside.
     */
    private static boolean outOfMiniMap(int x, int y, int w, int h)
    {
        if (x < miniMapConfig[MINI_MAP_SHOW_X] || x > miniMapConfig[MINI_MAP_SHOW_X] + miniMapConfig[MINI_MAP_SHOW_WIDTH] - w)
            return true;

        if (y < miniMapConfig[MINI_MAP_SHOW_Y] || y > miniMapConfig[MINI_MAP_SHOW_Y] + miniMapConfig[MINI_MAP_SHOW_HEIGHT] - h)
            return true;

        return false;
    }

    private static void drawPoint(Graphics g, int x, int y, int color, int flickerColor, boolean forceShow)
    {
        // The shift scales the position down, and taking off half the marker size centres the
        // square on the sprite. With the defaults, a world x of 200 gives (200 >> 3) + 5 - 2 = 28.
        x = (x >> miniMapConfig[MINI_MAP_SCALE]) + miniMapConfig[MINI_MAP_SHOW_X] - (miniMapConfig[MINI_MAP_POINT_SIZE] >> 1);
        y = (y >> miniMapConfig[MINI_MAP_SCALE]) + miniMapConfig[MINI_MAP_SHOW_Y] - (miniMapConfig[MINI_MAP_POINT_SIZE] >> 1);

        if (forceShow)
        {
            int[] tmp = calcForcePosition(x, y, miniMapConfig[MINI_MAP_POINT_SIZE], miniMapConfig[MINI_MAP_POINT_SIZE]);
            x = tmp[0];
            y = tmp[1];
        }
        else if (outOfMiniMap(x, y, miniMapConfig[MINI_MAP_POINT_SIZE], miniMapConfig[MINI_MAP_POINT_SIZE]))
        {
            return;
        }

        g.setColor(color);
        // A flickerColor of -1 means a steady color. Otherwise the flicker color shows on ticks 4
        // to 7 of each run of 8.
        if (flickerColor != -1 && (GameMain.tick % 8) >= 4)
            g.setColor(flickerColor);
        g.fillRect(x, y, miniMapConfig[MINI_MAP_POINT_SIZE], miniMapConfig[MINI_MAP_POINT_SIZE]);
    }

    private static void drawIcon(Graphics g, Object obj, int takeIndex, int x, int y, boolean forceShow)
    {
        if (obj != null)
        {
            Image objectImage = null;
            ImageSet objectSet = null;
            AnimatePlayer objectAnimate = null;
            int[] spriteVertex = new int[4];
            int w, h;
            // Width and height come from the chosen frame, the animation box or the whole image.
            // Any other object type draws nothing.
            if (obj instanceof ImageSet)
            {
                objectSet = (ImageSet)obj;
                w = objectSet.getFrameWidth(takeIndex);
                h = objectSet.getFrameHeight(takeIndex);
            }
            else if (obj instanceof AnimatePlayer)
            {
                objectAnimate = (AnimatePlayer)obj;
                spriteVertex = objectAnimate.getAnimateBox(spriteVertex, takeIndex);
                w = spriteVertex[2];
                h = spriteVertex[3];
            }
            else if (obj instanceof Image)
            {
                objectImage = (Image)obj;
                w = objectImage.getWidth();
                h = objectImage.getHeight();
            }
            else
                return;
            // Centres the icon on the sprite by its own size, as drawPoint does with the marker
            // size.
            x = (x >> miniMapConfig[MINI_MAP_SCALE]) + miniMapConfig[MINI_MAP_SHOW_X] - (w >> 1);
            y = (y >> miniMapConfig[MINI_MAP_SCALE]) + miniMapConfig[MINI_MAP_SHOW_Y] - (h >> 1);

            if (forceShow)
            {
                int[] tmp = calcForcePosition(x, y, w, h);
                x = tmp[0];
                y = tmp[1];
            }
            else if (outOfMiniMap(x, y, w, h))
            {
                return;
            }

            // The clamp and the bounds check used only the box size. The box's first two values
            // are subtracted afterwards to shift the animation's draw position by that offset.
            if (obj instanceof AnimatePlayer)
            {
                x -= spriteVertex[0];
                y -= spriteVertex[1];
            }

            if (objectImage != null)
                g.drawImage(objectImage, x, y, Graphics.TOP | Graphics.LEFT);
            else if (objectSet != null)
                objectSet.drawFrame(g, takeIndex, x, y);
            else if (objectAnimate != null)
                objectAnimate.draw(g, x, y);
        }
    }

    public void drawMiniMap(Graphics g)
    {
        return;
    }
}
