package kip.sprite;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.sprite.AnimationTest;
import com.tordetix.core.util.Const;
import com.tordetix.core.world.GameSpriteManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import kip.LaunchedGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Map sprites in the launched game: a unit the stand-in pushes gets its body and
 * equipment from files the stand-in serves (through AnimateCache) and draws with its head string;
 * a particle effect the world script attaches to a unit moves from it and draws.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

    @Rule
    public LaunchedGame game = new LaunchedGame();

    /** A package of files {name, data} as loadBodyFile and EquipmentSet.load read it. */
    static byte[] pack(Object[] files) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeUTF("p");
        o.writeInt(0);
        o.writeShort(files.length / 2);
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = (byte[]) files[i + 1];
            o.writeUTF((String) files[i]);
            o.writeByte(0);
            o.writeInt(data.length);
            o.write(data);
        }
        return bo.toByteArray();
    }

    /** zlib-compressed, as hook and .ctn data inside a body file are. */
    static byte[] z(byte[] data) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DeflaterOutputStream o = new DeflaterOutputStream(bo);
        o.write(data);
        o.close();
        return bo.toByteArray();
    }

    /** PNG bytes of a w x h block, color left of x = left (all of it when left = w), blue right of it. */
    public static byte[] png(int w, int h, int left, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int y = 0; y < h; y++) for (int x = 0; x < left; x++) b.setPixel(x, y, color);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bo);
        return bo.toByteArray();
    }

    /** AnimationTest's .ctn whose frame has one piece: frame 0 of image 0 ("a.pip") at (0, 0). */
    public static byte[] pieceCtn(int n, int[] delays) throws IOException {
        byte[] ctn0 = AnimationTest.ctn(n, delays, null);
        byte[] ctn = new byte[ctn0.length + 4];
        System.arraycopy(ctn0, 0, ctn, 0, 2);
        ctn[2] = 1;
        System.arraycopy(ctn0, 3, ctn, 7, ctn0.length - 3);
        return ctn;
    }

    /** Files of body 9.ak (red) with one hook of this id at (0, -10), and equipment 3.ep (green) on it. */
    static Object[] bodyAndEquipment(int hookId) throws IOException {
        byte[] ctn = pieceCtn(1, new int[] { 1 });
        // equipment hook map: for body 9.ak, this hook, frame 0 plays equipment animation 0
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeByte(1);
        o.writeUTF("9.ak");
        o.writeByte(hookId);
        o.writeShort(1);
        o.writeByte(0);
        // hook def: version 0, one hook in the only frame
        byte[] hooks = new byte[] { 1, 0, 1, (byte) hookId, 0, -10, 0 };
        return new Object[] { "9.ak", pack(new Object[] { "9.hk", z(hooks), "9.ctn", z(ctn), "a.pip", png(8, 8, 8, Color.RED) }),
                "3.ep", pack(new Object[] { "3.pip", png(4, 4, 4, Color.GREEN), "3.ctn", ctn, "3.hk", bo.toByteArray() }) };
    }

    @Test
    public void unitsBodyAndEquipmentFromServedFilesDrawWithItsHeadString() throws Exception {
        EtfBuilder w = new EtfBuilder();
        WorldCommandTest.start(game, w, WorldCommandTest.world(w), bodyAndEquipment(5));
        // NPC 40 at (200, 200), halved as the server sends it, with body 9 (mask bit 6), equipment
        // 3 in part 3 (bit 7) and its head string shown (bit 14, style 2)
        game.server.command("send 1643 i:40 b:2 s:100 s:100 b:0 b:0 i:0 s:0 b:0 i:16576 s:9 s:8 s:3 b:2");
        final Bitmap[] frame = new Bitmap[1];
        final int x = 200 - GameView.viewX;
        final int y = 200 - GameView.viewY;
        LaunchedGame.waitFor("body and equipment not drawn", () -> {
            frame[0] = game.frame();
            return frame[0].getPixel(x + 4, y + 4) == Color.RED && frame[0].getPixel(x + 1, y - 9) == Color.GREEN;
        });
        boolean text = false;
        for (int ty = y - 40; ty < y - 10; ty++) {
            for (int tx = x - 30; tx < x + 30; tx++) {
                text |= frame[0].getPixel(tx, ty) == Color.WHITE;
            }
        }
        assertTrue("no head string", text);
    }

    @Test
    public void equipmentGoesOnABodyHookWhoseIdIs128OrMore() throws Exception {
        // as above with hook id 200, in the body's hooks and the equipment's hook map
        EtfBuilder w = new EtfBuilder();
        WorldCommandTest.start(game, w, WorldCommandTest.world(w), bodyAndEquipment(200));
        game.server.command("send 1643 i:40 b:2 s:100 s:100 b:0 b:0 i:0 s:0 b:0 i:192 s:9 s:8 s:3");
        final int x = 200 - GameView.viewX;
        final int y = 200 - GameView.viewY;
        LaunchedGame.waitFor("equipment not drawn on its hook", () -> game.frame().getPixel(x + 1, y - 9) == Color.GREEN);
    }

    /**
     * Starts the world with these files served and an equipment cache of one entry (0x5000+2); each
     * cycle gives unit 41 equipment cache level 10 (0x5000+528).
     */
    private void startWithACacheOfOne(Object... files) throws Exception {
        EtfBuilder w = new EtfBuilder();
        w.fn("cycle", 0, 1).push(41).sys(0x5000 + 172, 1).lstore(0).lload(0).jz("end").lload(0).push(10)
                .sys(0x5000 + 528, 2).op(EtfBuilder.POP).label("end").push(0).ret();
        w.entry(1, "cycle");
        WorldCommandTest.start(game, w, WorldCommandTest.world(w).push(1).sys(0x5000 + 2, 1).op(EtfBuilder.POP), files);
    }

    @Test
    public void equipmentOfAHigherLevelTakesThePlaceOfOneNotLoadedYet() throws Exception {
        startWithACacheOfOne();
        // NPC 40 with equipment 5 in part 5 (mask bit 7), a file the server has not, and NPC 41
        game.server.command("send 1643 i:40 b:2 s:100 s:100 b:0 b:0 i:0 s:0 b:0 i:128 s:32 s:5");
        game.server.command("send 1643 i:41 b:2 s:150 s:100 b:0 b:0 i:0 s:0 b:0 i:0");
        LaunchedGame.waitFor("no level", () -> GameSpriteManager.getSprite(41) != null
                && ((GameSpriteEx) GameSpriteManager.getSprite(41)).equipCacheLevel == 10);
        // 41 gets equipment 6 in part 6 (bit 7), which takes 5's place, and the name "N" (bit 8)
        game.server.command("send 1646 i:41 i:384 s:64 s:6 t:N");
        LaunchedGame.waitFor("not updated", () -> "N".equals(GameSpriteManager.getSprite(41).getName()));
    }

    @Test
    public void equipmentTakenByAHigherLevelComesOffEveryUnitWearingIt() throws Exception {
        startWithACacheOfOne(bodyAndEquipment(5));
        // NPCs 40 and 42 at (200, 200) and (300, 200) in body 9 and equipment 3, and NPC 41
        game.server.command("send 1643 i:40 b:2 s:100 s:100 b:0 b:0 i:0 s:0 b:0 i:192 s:9 s:8 s:3");
        game.server.command("send 1643 i:42 b:2 s:150 s:100 b:0 b:0 i:0 s:0 b:0 i:192 s:9 s:8 s:3");
        game.server.command("send 1643 i:41 b:2 s:100 s:150 b:0 b:0 i:0 s:0 b:0 i:0");
        final int y = 200 - GameView.viewY - 9;
        final int x = 201 - GameView.viewX;
        LaunchedGame.waitFor("equipment not drawn", () -> game.frame().getPixel(x, y) == Color.GREEN
                && game.frame().getPixel(x + 100, y) == Color.GREEN
                && ((GameSpriteEx) GameSpriteManager.getSprite(41)).equipCacheLevel == 10);
        // 41's equipment 6 takes 3's place
        game.server.command("send 1646 i:41 i:128 s:64 s:6");
        LaunchedGame.waitFor("equipment still on a unit", () -> game.frame().getPixel(x, y) != Color.GREEN
                && game.frame().getPixel(x + 100, y) != Color.GREEN);
    }

    /**
     * A .pec of one effect on "p.ctn": one particle of animation 0 from (0, 0) at frame 0, living
     * liveTime frames on a LinePath to the right at speed / 100 px a frame.
     */
    public static byte[] pec(int liveTime, int speed) throws IOException {
        return pec("LinePath", speed, new int[] { 0, liveTime });
    }

    /**
     * The same with one particle set per {start frame, liveTime}, set i from (0, 20 * i), on the
     * named path given its parameter 0 (the speed of LinePath and HelixPath).
     */
    public static byte[] pec(String path, int param, int[]... sets) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.write(new byte[3]);
        o.writeByte(0);
        o.writeUTF("p.ctn");
        o.writeByte(1);
        o.writeShort(-1); // effect: no start or stop tick
        o.writeShort(-1);
        o.writeByte(sets.length);
        for (int k = 0; k < sets.length; k++) {
            short[] set = { (short) sets[k][0], 1, 0, 0, 1, 0, (short) (20 * k), 0, 0, 0, (short) sets[k][1], 0, 1 };
            for (int i = 0; i < set.length; i++) {
                o.writeShort(set[i]);
            }
            o.writeUTF(path);
            o.writeByte(1);
            o.writeInt(param);
        }
        return bo.toByteArray();
    }

    @Test
    public void particleEffectAttachedToAUnitMovesFromItAlongItsPathAndDraws() throws Exception {
        EtfBuilder w = new EtfBuilder();
        // each cycle until it is attached: once e.pec is loaded and unit 41 is there (0x5000+172),
        // a player of effect 0 attached to the unit's foot point in front (0x503)
        w.fn("cycle", 0, 1).gload("fx").jnz("end").push(41).sys(0x5000 + 172, 1).lstore(0).lload(0).jz("end")
                .pushs("e.pec").push(0).sys(0x603, 2).gstore("fx").gload("fx").jz("end").lload(0).gload("fx")
                .push(0).push(Const.DRAW_ORDER_FRONT).sys(0x503, 4).op(EtfBuilder.POP).label("end").push(0).ret();
        w.entry(1, "cycle");
        EtfBuilder.Fn init = WorldCommandTest.world(w).pushs("e.pec").sys(0x600, 1).op(EtfBuilder.POP);
        // one particle living 150 frames, 2 px a frame to the right
        WorldCommandTest.start(game, w, init, "a.pip", png(4, 4, 4, Color.BLUE), "e.pec", pec(150, 200),
                "p.ctn", pieceCtn(1, new int[] { 1 }));
        // NPC 41 at (300, 200), halved as the server sends it
        game.server.command("send 1643 i:41 b:2 s:150 s:100 b:0 b:0 i:0 s:0 b:0 i:0");
        final int x = 300 - GameView.viewX;
        final int y = 200 - GameView.viewY + 1;
        final int[] first = { -1 };
        LaunchedGame.waitFor("particle not moving", () -> {
            Bitmap frame = game.frame();
            int at = 0;
            while (at < 800 && frame.getPixel(at, y) != Color.BLUE) {
                at++;
            }
            assertTrue("off its path: " + at, at == 800 || at >= x && (at - x) % 2 == 0);
            first[0] = first[0] == -1 && at < 800 ? at : first[0];
            return first[0] != -1 && at < 800 && at > first[0];
        });
    }
}
