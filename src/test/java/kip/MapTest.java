package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.world.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import kip.sprite.SpriteTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map and minimap in the launched game: the world script "game_world",
 * served by the stand-in and fetched by the game, creates its role (0x5000+197), shows it and
 * gives it a speed (0x514, 0x515) and loads map 2 of package 1 (0x5000+149), whose landform the
 * stand-in keeps under a ref code (609/610). Once the map is in (GameCommand 10122) it keeps the
 * map id 0x5000+150 gives in system global "map" and draws the minimap marks on each frame (entry
 * 4: 0x900, 0x5000+1712); it marks the units the server creates (GameCommand 10005, 0x5000+213).
 * Blocked cells stopping the role: WorldTest.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest
{
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * Launches the game and starts the world on map 2 of package 1: 50 x 30 tiles of 32 px, tile
     * (2,1) frame 1 of landform 0 (blue), the others frame 0 (red); a layer-0 object at (200,100)
     * plays animation 0 of the map NPC set (one frame, one piece: image 0 at 0,0, an 8 x 8 green
     * PNG). The role enters at (400, 200). Waits until the script has the map id.
     */
    private void startWorld()
        throws Exception
    {
        short[] cells = new short[50 * 30];
        cells[50 + 2] = 1;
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
        byte[] pkg = new MapPackageBuilder()
            .add("2.map", MapPackageBuilder.map("town", 32, 50, 30, cells, new short[] { 0, 200, 100, 0 }))
            .add("npc.ctn", ctn.toByteArray()).add("npc.png", SpriteTest.png(8, 8, 8, GREEN)).addRef("0.ldf", 0xAB).build();

        EtfBuilder w = new EtfBuilder();
        w.fn("GameCommand", 3, 3).lload(1).push(10005).op(EtfBuilder.EQ).jz("map")
            .lload(0).push(1).sys(0x5000 + 213, 2).op(EtfBuilder.POP).label("map")
            .lload(1).push(10122).op(EtfBuilder.EQ).jz("end").push(1).gstore("in")
            .pushs("map").sys(0x5000 + 150, 0).sys(0x00E, 2).op(EtfBuilder.POP).label("end").push(0).ret();
        w.fn("paint", 0, 0).gload("in").jz("x").sys(0x900, 0).sys(0x5000 + 1712, 1).op(EtfBuilder.POP)
            .label("x").push(0).ret();
        EtfBuilder.Fn f = w.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP);
        f.push(1).pushs("me").sys(0x5000 + 197, 2).gstore("role");
        f.gload("role").push(1).sys(0x514, 2).op(EtfBuilder.POP);
        f.gload("role").push(200).sys(0x515, 2).op(EtfBuilder.POP);
        f.push(0x12).push(0).push(400).push(200).push(pkg.length).sys(0x5000 + 149, 5).ret();
        w.entry(0, "init").entry(4, "paint");

        game.launch();
        game.serve(GameConfig.scale >= 1 ? "1_l.pkg" : "1.pkg", pkg);
        // the landform's tile sheet: frame 0 red, frame 1 blue
        game.serve("ab", SpriteTest.png(64, 32, 32, RED));
        game.world(w);
        game.await("map", "" + 0x12);
    }

    @Test
    public void mapPackageLoadsAfterSyscall149WithItsLandformFetchedBy609AndDrawsTilesAndObjects()
        throws Exception
    {
        startWorld();
        assertEquals(1, game.received("recv type=609 "));
        LaunchedGame.waitFor("no 133", () -> game.received("recv type=133 ") == 1);
        Bitmap frame = game.frame();
        assertEquals(RED, frame.getPixel(10, 10));
        assertEquals(BLUE, frame.getPixel(64, 32));
        assertEquals(BLUE, frame.getPixel(95, 63));
        assertEquals(RED, frame.getPixel(96, 63));
        assertEquals(GREEN, frame.getPixel(200, 100));
        assertEquals(GREEN, frame.getPixel(207, 107));
        assertEquals(RED, frame.getPixel(208, 108));
        assertEquals(1, game.received("recv type=133 "));
    }

    @Test
    public void minimapDrawsTheRoleAndTheServersUnitsAsMarks()
        throws Exception
    {
        startWorld();
        // player 7 (type 1, faction 0) at (160, 80), halved as the server sends it, on map 0x12
        // instance 0 (mask bit 2), the role's
        game.server.command("send 1643 i:7 b:1 s:80 s:40 b:0 b:0 b:0 i:4 s:18 i:0");
        // marks are 4 px at (x >> 3) + 5 - 2: the unit green, the role (400, 200) flickering black/white
        LaunchedGame.waitFor("no unit mark", () -> game.frame().getPixel(23, 13) == GREEN);
        Bitmap frame = game.frame();
        assertEquals(GREEN, frame.getPixel(26, 16));
        assertEquals(RED, frame.getPixel(27, 17));
        int role = frame.getPixel(53, 28) & 0xFFFFFF;
        assertTrue(Integer.toHexString(role), role == 0 || role == 0xFFFFFF);
        assertEquals(role, frame.getPixel(56, 31) & 0xFFFFFF);
        assertEquals(RED, frame.getPixel(57, 32));
    }
}
