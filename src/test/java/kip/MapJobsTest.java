package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.SegmentManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.VM;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import kip.sprite.GameNetPlayer;
import kip.sprite.GameRole;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Map and minimap jobs (JOBS.md 11 and 12) in GL mode, as MzxActivity runs: the world script loads
 * a map package served by the stand-in through syscall 0x5000+149, and draws the minimap marks
 * with 0x5000+1712.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest
{
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, GRAY = 0xFF808080;

    /** Package 1, map 2. */
    private static final int MAP_ID = 0x12;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;

    private ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    private _MIDlet midlet;

    private GameWorldEx world;

    private GTL script;

    private File files;

    @Before
    public void setUp()
        throws Exception
    {
        Canvas.openglMode = true;
        GameActivity.baseDir = tmp.newFolder("app");
        files = tmp.newFolder("server");
        server = new GameServer(0, files, new PrintStream(serverLog, true));
        server.start();
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
        midlet = new _MIDlet();
        new GameMain(midlet);
        UAConnector c = new UAConnector("socket://gameserver:7000", UAConnector.THREAD_UWAP, null, false);
        c.run();

        world = new GameWorldEx();
        midlet.gameWorld = world;
        EtfBuilder b = new EtfBuilder();
        b.fn("go", 5, 5).lload(0).lload(1).lload(2).lload(3).lload(4).sys(0x5000 + 149, 5).ret();
        b.fn("id", 0, 0).sys(0x5000 + 150, 0).ret();
        b.fn("mini", 2, 2).lload(1).push(1).sys(0x5000 + 213, 2).op(EtfBuilder.POP).lload(0).sys(0x5000 + 1712, 1).ret();
        script = new GTL("game_world", b.build(), null, GTL.VM_TYPE_LOGIC);
        world.gameWorldGtl = script;
        GameRole.createRole(1, "me");
    }

    private void serverFile(String name, byte[] data)
        throws Exception
    {
        FileOutputStream out = new FileOutputStream(new File(files, name));
        out.write(data);
        out.close();
    }

    /** Serves map package 1 (its landform kept on the server under a ref code if ldfByRef) and loads map 2 with 149. */
    private void load(boolean ldfByRef)
        throws Exception
    {
        // 50 x 30 tiles of 32 px; tile (2,1) is frame 1 (blue), the others frame 0 (red)
        short[] cells = new short[50 * 30];
        cells[50 + 2] = 1;
        byte[] collision = new byte[100 * 60];
        Arrays.fill(collision, (byte) 7);
        // path cell (4,2), pixels 64..79 x 32..47, is closed to walking
        collision[2 * 100 + 4] = 1;
        // a layer-0 object at (200,100) plays animation 0 of the map NPC set: one frame, one piece
        // (image 0, frame 0, at 0,0), an 8x8 green PNG
        ByteArrayOutputStream ctn = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(ctn);
        o.writeShort(1);
        o.writeByte(1);
        o.writeInt(0);
        o.writeByte(1);
        o.writeByte(1);
        o.writeInt(1);
        o.writeByte(1);
        o.writeUTF("npc.png");
        MapPackageBuilder builder = new MapPackageBuilder()
            .add("2.map", MapPackageBuilder.map("town", 32, 50, 30, cells, new short[] { 0, 200, 100, 0 }))
            .add("2.mc", collision).add("npc.ctn", ctn.toByteArray())
            .add("npc.png", png(8, 8, 8, GREEN));
        byte[] ldf = png(64, 32, 32, RED);
        if (ldfByRef) {
            builder.addRef("0.ldf", 0xAB);
            serverFile("ab", ldf);
        } else {
            builder.add("0.ldf", ldf);
        }
        byte[] pkg = builder.build();
        serverFile(GameConfig.scale >= 1 ? "1_l.pkg" : "1.pkg", pkg);

        script.gtvm.callback("go", new int[] { MAP_ID, 0, 400, 240, pkg.length });
        long end = System.currentTimeMillis() + 20000;
        while (world.currentMap == null || received("recv type=133 ") == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SegmentManager.cycle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown()
        throws Exception
    {
        UAConnector.closeConnection();
        server.stop();
        System.clearProperty("gamevolam.server");
        GameMain.resourceAsynLoader.clear();
        GameSpriteManager.clear();
        GameRole.role = null;
        GLTextureManager.clearDynamicPool("map");
        Canvas.openglMode = false;
        GameView.inst = null;
        GameView.viewX = GameView.viewY = 0;
        GameView.viewWidth = GameView.viewHeight = GameView.showWidth = GameView.showHeight = 0;
        GameView.windowWidth = GameView.windowHeight = 0;
        GameMain.inst = null;
        GameMIDlet.inst = null;
        GameActivity.baseDir = null;
    }

    private int received(String what)
    {
        synchronized (serverLog) {
            return serverLog.toString().split(what, -1).length - 1;
        }
    }

    /** w x h, color left of x = left, blue right of it (the tile sheet: frame 0 red, frame 1 blue). */
    private static byte[] png(int w, int h, int left, int color)
    {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        for (int y = 0; y < h; y++) for (int x = 0; x < left; x++) b.setPixel(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void mapPackageLoadsAfterSyscall149DrawsItsTilesAndObjectsAndBlocksMarkedCells()
        throws Exception
    {
        load(false);
        assertEquals(MAP_ID, script.gtvm.callback("id", null));
        assertEquals(1, received("recv type=133 "));

        midlet.cycle();
        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        midlet.paint(new GLGraphics(new android.graphics.Canvas(frame)));
        assertEquals(RED, frame.getPixel(10, 10));
        assertEquals(BLUE, frame.getPixel(64, 32));
        assertEquals(BLUE, frame.getPixel(95, 63));
        assertEquals(RED, frame.getPixel(96, 63));
        assertEquals(GREEN, frame.getPixel(200, 100));
        assertEquals(GREEN, frame.getPixel(207, 107));
        assertEquals(RED, frame.getPixel(208, 108));

        // a step east from x 60 stops before the closed cell at x 64; open ground lets it all go
        assertEquals(3, world.collisionWorld(60, 40, 1, 1, 1, 10, 60, 40, false));
        assertEquals(10, world.collisionWorld(200, 200, 1, 1, 1, 10, 200, 200, false));
    }

    @Test
    public void minimapDrawsTheRoleAndUnitsAsMarks()
        throws Exception
    {
        load(false);
        GameNetPlayer unit = new GameNetPlayer(7);
        unit.setMapId(MAP_ID);
        unit.setPosition(160, 80);
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(GRAY);
        GLGraphics g = new GLGraphics(new android.graphics.Canvas(frame));
        script.gtvm.callback("mini", new int[] { VM.makeTempObject(g), VM.makeTempObject(unit) });
        // marks are 4 px at (x >> 3) + 5 - 2: the unit green, the role (400, 240) flickering black/white
        assertEquals(GREEN, frame.getPixel(23, 13));
        assertEquals(GREEN, frame.getPixel(26, 16));
        assertEquals(GRAY, frame.getPixel(27, 17));
        int role = frame.getPixel(53, 33) & 0xFFFFFF;
        assertTrue(Integer.toHexString(role), role == 0 || role == 0xFFFFFF);
        assertEquals(GRAY, frame.getPixel(60, 60));
    }
    @Test
    public void landformKeptOnTheServerIsFetchedWith609AndTheMapLoadsOnThe610Reply()
        throws Exception
    {
        load(true);
        assertEquals(1, received("recv type=609 "));
        midlet.cycle();
        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        midlet.paint(new GLGraphics(new android.graphics.Canvas(frame)));
        assertEquals(RED, frame.getPixel(10, 10));
    }
}
