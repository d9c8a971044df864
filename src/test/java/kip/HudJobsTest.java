package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameSpriteManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kip.sprite.GameRole;
import kip.world.GamePanel;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.tordetix.android.MidpTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * HUD, sound and debug jobs (JOBS.md 19, 20, 24): frames run through GameMain's cycle and paint,
 * keys and touches through its handlers, scripts through GTLManager.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudJobsTest
{
    private static final int RED = 0xFFFF0000;

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private ResourceManager savedResources;
    private _MIDlet midlet;
    private GameMain main;
    private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp()
    {
        midlet = new _MIDlet();
        savedResources = GameMain.resourceManager;
        GameMain.resourceManager = new ResourceManager() {
            public byte[] findResource(String fn)
            {
                return files.get(fn);
            }
        };
        main = new GameMain(midlet);
        UserAction.clearKeyStates();
        UserAction.clearTouchStates();
    }

    @After
    public void tearDown()
    {
        if (GameRole.role != null) {
            GameSpriteManager.doDestorySprite(GameRole.role);
            GameRole.role = null;
        }
        GTLManager.clear();
        EventManager.clear();
        new GamePanel().clear();
        GamePanel.keyFunctionId = GamePanel.touchFunctionId = GamePanel.callFunctionId = GamePanel.dragFunctionId = 0;
        GameMain.resourceManager = savedResources;
        GameMain.debugMode = false;
        GameMain.debugTestIndex = 0;
        GameMain.inst = null;
        GameMIDlet.inst = null;
        GGui.instance = null;
        GameView.inst = null;
        GameView.viewWidth = GameView.viewHeight = GameView.showWidth = GameView.showHeight = 0;
        GameView.windowWidth = GameView.windowHeight = 0;
        UserAction.clearKeyStates();
        UserAction.clearTouchStates();
    }

    /** One game frame: GameMain.cycle (protected) as the game thread runs it. */
    private void cycle()
        throws Exception
    {
        Method m = GameMain.class.getDeclaredMethod("cycle");
        m.setAccessible(true);
        m.invoke(main);
    }

    private void paint()
    {
        frame.eraseColor(0);
        main.paint(new GLGraphics(new android.graphics.Canvas(frame)));
    }

    private void press(int midpCode)
    {
        main.dispatchKey(midpCode, true);
        main.dispatchKey(midpCode, false);
    }

    @Test
    public void worldScriptPanelItemDrawsAndGetsKeyTouchAndTimer()
        throws Exception
    {
        GameWorldEx world = new GameWorldEx();
        midlet.gameWorld = world;

        EtfBuilder b = new EtfBuilder();
        b.fn("onKey", 2, 2).lload(1).gstore("key").push(0).ret();
        b.fn("onTouch", 1, 1).lload(0).gstore("touch").push(0).ret();
        b.fn("onTimer", 1, 1).gload("ticks").push(1).op(EtfBuilder.ADD).gstore("ticks").push(0).ret();
        b.fn("key", 0, 0).gload("key").ret();
        b.fn("touch", 0, 0).gload("touch").ret();
        b.fn("ticks", 0, 0).gload("ticks").ret();
        EtfBuilder.Fn f = b.fn("init", 0, 0);
        // world VM, then the panel callbacks: key, touch, timer, drag
        f.push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP);
        f.push(b.ref("onKey")).push(b.ref("onTouch")).push(b.ref("onTimer")).push(0).sys(0x5000 + 260, 4)
            .op(EtfBuilder.POP);
        // config {layer 0, touchable}; item 9 at (100,100) 50x40, fire key (index 4), timer every 2
        f.push(5).sys(0x005, 1).gstore("cfg").gload("cfg").push(1).push(1).sys(0x007, 3).op(EtfBuilder.POP);
        f.push(9).gload("cfg").sys(0x5000 + 272, 2).gstore("item");
        f.gload("item").push(100).push(100).push(50).push(40).push(UserAction.FIRE_PRESSED).push(2)
            .sys(0x5000 + 273, 7).op(EtfBuilder.POP);
        // a red filled rect 50x40 (type 6) at the item's origin
        f.push(2).sys(0x005, 1).gstore("r").gload("r").push(0).push(50).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("r").push(1).push(40).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("item").gload("r").push(0).push(0).push(6).push(0xFF0000).sys(0x5000 + 275, 6)
            .op(EtfBuilder.POP);
        f.gload("item").sys(0x5000 + 257, 1).op(EtfBuilder.POP).push(0).ret();
        b.entry(0, "init");
        files.put("game_world.etf", b.gz());
        GTLManager.loadVMGame("game_world", GTL.VM_TYPE_LOGIC);
        GTL gtl = GTLManager.getVMGame("game_world");
        assertEquals(gtl, world.gameWorldGtl);
        short[] cells = new short[50 * 30];
        world.gamePackage = new GamePackage(
            new MapPackageBuilder().add("0.map", MapPackageBuilder.map("m", 16, 50, 30, cells)).build());
        // the map draws around the player's role
        GameRole.createRole(1, "me");
        world.loadMap();
        assertNotNull(world.gameView);

        paint();
        assertEquals(RED, frame.getPixel(101, 101));
        assertEquals(RED, frame.getPixel(149, 139));
        assertFalse(frame.getPixel(151, 120) == RED);

        cycle();
        assertEquals(0, gtl.gtvm.callback("ticks", null));
        cycle();
        assertEquals(1, gtl.gtvm.callback("ticks", null));

        press(5);
        cycle();
        assertEquals(UserAction.FIRE_PRESSED, gtl.gtvm.callback("key", null));

        // a release on the item's border misses; one inside reaches the script
        Method released = GameMain.class.getDeclaredMethod("pointerReleased", int.class, int.class);
        released.setAccessible(true);
        released.invoke(main, 100, 120);
        cycle();
        assertEquals(0, gtl.gtvm.callback("touch", null));
        released.invoke(main, 120, 120);
        cycle();
        assertEquals(9, gtl.gtvm.callback("touch", null));
    }
}
