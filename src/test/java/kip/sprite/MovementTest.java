package kip.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameWorld;

import java.io.IOException;

import kip._MIDlet;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The role walks with the direction keys (UserAction -> RoleControl -> GameSprite.cycle) and
 * stops at a blocked cell of the map's collision grid.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /**
     * Loads, as a downloaded package would, a 160x160 map of 32-pixel tiles whose 16-pixel path
     * cells are all walkable but column 5 (x 80-95) above row gap.
     */
    static void wallMap(int gap) throws IOException {
        byte[] mc = new byte[100];
        for (int i = 0; i < 100; i++) {
            mc[i] = (byte) (i % 10 == 5 && i / 10 < gap ? 0 : 7);
        }
        GameWorld world = GameMIDlet.inst.getWorld();
        world.gamePackage = new GamePackage(new MapPackageBuilder()
                .add("0.map", MapPackageBuilder.map("m", 32, 5, 5, new short[25])).add("0.mc", mc).build());
        world.loadMap();
    }

    @Test
    public void roleWalksWithKeysAndStopsAtABlockedCell() throws IOException {
        wallMap(10);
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
