package kip.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MapData;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

import kip._MIDlet;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The role walks with the direction keys (UserAction -> RoleControl -> GameSprite.cycle) and
 * stops at a blocked cell of the map's collision grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementTest {

    @Before
    public void setUp() {
        new _MIDlet() {
            {
                gameWorld = new GameWorldEx();
            }
        };
    }

    @After
    public void tearDown() {
        UserAction.keyChecker = 0;
        GameRole.role = null;
        RoleControl.instance.sprite = null;
        GameView.inst = null;
        GameSpriteManager.clear();
        GameMIDlet.inst = null;
    }

    /** A 160x160 map of 16-pixel path cells, all walkable but column 5 (x 80-95). */
    static void wallMap() {
        GameMap map = new GameMap();
        map.width = map.height = 160;
        map.mapData = new short[5][5];
        map.layerData = new Vector[7];
        for (int i = 0; i < 7; i++) {
            map.layerData[i] = new Vector();
        }
        MapData md = GameMIDlet.inst.createGameView(map).mapData;
        md.pathTileWidth = md.pathTileHeight = 16;
        md.pathTileXCount = md.pathTileYCount = 10;
        md.mapCollisonData = new byte[10][10];
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                md.mapCollisonData[y][x] = (byte) (x == 5 ? 0 : 7);
            }
        }
    }

    @Test
    public void roleWalksWithKeysAndStopsAtABlockedCell() {
        wallMap();
        GameRole role = GameRole.createRole(1, "me");
        role.setShow(true);
        role.setPosition(40, 40);
        role.speed = 200;
        UserAction.keyChecker = 3L << (3 << 1); // key 3: right
        for (int i = 0; i < 30; i++) {
            GameSpriteManager.cycle();
        }
        assertEquals(79, role.getX());
        assertEquals(40, role.getY());
        UserAction.keyChecker = 3L << (2 << 1); // key 2: left
        GameSpriteManager.cycle();
        GameSpriteManager.cycle();
        assertTrue(role.getX() < 79);
        UserAction.keyChecker = 0;
        GameSpriteManager.cycle();
        int x = role.getX();
        GameSpriteManager.cycle();
        assertEquals(x, role.getX());
    }
}
