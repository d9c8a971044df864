package kip.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EquipmentSet;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.image.PipParticleEffectPlayer;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.sprite.AnimationTest;
import com.tordetix.core.sprite.GameSpriteVM;
import com.tordetix.core.util.Const;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import kip._MIDlet;
import kip.world.EquipManager;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Map sprites of the game: bodies and equipment arrive through AnimateCache and draw with their
 * head strings, an attached particle effect moves and draws, pets trail their owner.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

    private ResourceManager savedResources = GameMain.resourceManager;
    private boolean savedGl = Canvas.openglMode;

    @Before
    public void setUp() {
        // drawn on a plain Image, not through GL textures
        Canvas.openglMode = false;
        new _MIDlet() {
            {
                gameWorld = new GameWorldEx();
            }
        };
    }

    @After
    public void tearDown() {
        GameSpriteManager.clear();
        AnimateCache.clear();
        EquipManager.remove("3.ep");
        GameMain.particleEffectManager.clear();
        GameMain.resourceManager = savedResources;
        GameMain.tick = 0;
        Canvas.openglMode = savedGl;
        GameConfig.compressHk = false;
        GameMIDlet.inst = null;
    }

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

    /** PNG bytes of a w x h block of one colour. */
    public static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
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

    @Test
    public void bodyWithEquipmentLoadsThroughAnimateCacheAndDrawsWithItsHeadString() throws IOException {
        // hook def: version 0, one hook (id 5) at (0, -10) in the only frame
        byte[] hooks = new byte[] { 1, 0, 1, 5, 0, -10, 0 };
        byte[] ctn = pieceCtn(1, new int[] { 1 });
        GameConfig.compressHk = true; // as the game sets it
        AnimateCache.recvBody("9.ak", PipAnimateSet.loadBodyFile("9.ak",
                pack(new Object[] { "9.hk", z(hooks), "9.ctn", z(ctn), "a.pip", png(8, 8, Color.RED) })));
        // equipment hook map: for body 9.ak, hook 5, frame 0 plays equipment animation 0
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeByte(1);
        o.writeUTF("9.ak");
        o.writeByte(5);
        o.writeShort(1);
        o.writeByte(0);
        EquipmentSet es = new EquipmentSet();
        es.load("3.ep", pack(new Object[] { "3.pip", png(4, 4, Color.GREEN), "3.ctn", ctn, "3.hk", bo.toByteArray() }));
        AnimateCache.recvEquip("3.ep", es);

        GameNpc npc = new GameNpc(40);
        npc.equip("3", "3.ep");
        npc.requestAnimate("body", "9.ak");
        assertFalse(npc.isAllAnimateReady());
        AnimateCache.processAnimateReadyQueue();

        AnimatePlayer body = npc.getAnimatePlayer("body");
        assertTrue(npc.isAllAnimateReady());
        assertTrue(body.isEquiped("3"));
        assertEquals("3", npc.getPartName("3.ep"));
        npc.setPosition(30, 60);
        npc.setHeadStringShow(true);
        npc.addHeadString("WW", 0xFFFFFF, null, null);
        Image img = Image.createImage(60, 80);
        npc.draw(img.getGraphics(), 0, 0);
        Bitmap bm = img.getBitmap();
        assertEquals(Color.RED, bm.getPixel(34, 64));
        assertEquals(Color.GREEN, bm.getPixel(31, 51));
        boolean text = false;
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 60; x++) {
                text |= bm.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(text);
        assertEquals("3.ep", npc.unequip("3"));
        assertFalse(body.isEquiped("3"));
        GameSpriteManager.doDestorySprite(npc);
        assertNull(npc.getAnimatePlayer("body"));
    }

    /**
     * A .pec of one effect on "p.ctn": one particle of animation 0 from (0, 0) at frame 0, living
     * liveTime frames on a LinePath to the right at speed / 100 px a frame.
     */
    public static byte[] pec(int liveTime, int speed) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.write(new byte[3]);
        o.writeByte(0);
        o.writeUTF("p.ctn");
        o.writeByte(1);
        o.writeShort(-1); // effect: no start or stop tick, one particle set
        o.writeShort(-1);
        o.writeByte(1);
        short[] set = { 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, (short) liveTime, 0, 1 };
        for (int i = 0; i < set.length; i++) {
            o.writeShort(set[i]);
        }
        o.writeUTF("LinePath");
        o.writeByte(1);
        o.writeInt(speed);
        return bo.toByteArray();
    }

    @Test
    public void attachedParticleEffectMovesItsParticlesAlongTheirPathAndDraws() throws IOException {
        final byte[] pec = pec(6, 1000); // 10 px a frame
        GameMain.resourceManager = new ResourceManager() {
            public byte[] findResource(String fn) {
                return fn.equals("e.pec") ? pec : null;
            }

            public void requestResource(String fn) {
            }
        };
        PipParticleEffectPlayer effect = GameMain.particleEffectManager.getPlayer("e.pec", 0);
        AnimateCache.recvAnimate("p.ctn", pieceCtn(1, new int[] { 1 }));
        AnimateCache.recvImage("a.pip", new ImageSet(png(4, 4, Color.BLUE)));
        AnimateCache.processAnimateReadyQueue();
        GameNpc npc = new GameNpc(41);
        npc.setPosition(10, 20);
        GameSpriteVM.playAttachAnimate(npc, effect, 0, Const.DRAW_ORDER_FRONT);

        int[] xs = new int[3];
        for (int f = 0; f < 3; f++) {
            for (int t = 0; t < GameConfig.frame2cycle; t++) {
                GameMain.tick++;
                GameSpriteManager.cycle();
            }
            Image img = Image.createImage(60, 40);
            npc.draw(img.getGraphics(), 0, 0);
            for (int x = 0; x < 60; x++) {
                if (img.getBitmap().getPixel(x, 21) == Color.BLUE) {
                    xs[f] = x;
                    break;
                }
            }
        }
        assertEquals(10, xs[0]);
        assertEquals(20, xs[1]);
        assertEquals(30, xs[2]);
    }

    @Test
    public void petTrailsItsOwner() throws InterruptedException {
        GameNetPlayer owner = new GameNetPlayer(1);
        GamePet pet = new GamePet(2);
        owner.setPosition(100, 100);
        pet.setPosition(70, 100);
        owner.addFollower(pet);
        owner.addWayPoint(300, 100, false, 0, 0, 400, -1);
        boolean petWalked = false;
        for (int i = 0; i < 200 && (owner.getMove() || pet.getMove()); i++) {
            GameSpriteManager.cycle();
            petWalked |= pet.getMove();
            Thread.sleep(10);
        }
        assertSame(owner, pet.followOwner);
        assertEquals(300, owner.getX());
        assertTrue(petWalked);
        assertTrue(pet.getX() > 150 && pet.getX() < 300);
        assertEquals(100, pet.getY());
    }
}
