package com.tordetix.core.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.GLabel;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.world.EventManager;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import kip._MIDlet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Source of the shipped start script game_init: entry 0 shows a label in a canvas unit, connects
 * to the game server (UAConnector THREAD_UWAP, synchronous, so the script waits) and then shows
 * the connection state. The first test fails when the committed image or client.data differs from
 * this source; run it with -Dregen=true to rewrite both. The second runs the shipped image.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameInitScriptTest
{
    static final File IMAGE = new File("src/main/resources/game_init_Android.etf.gz");

    static final File CLIENT_DATA = new File("src/main/resources/client.data");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;

    static EtfBuilder source()
    {
        EtfBuilder b = new EtfBuilder();
        EtfBuilder.Fn f = b.fn("init", 0, 0);
        f.push(66).sys(0x005, 1).gstore("cu").gload("cu").pushs("game_init").sys(0x301, 2).op(EtfBuilder.POP);
        f.push(66).sys(0x005, 1).gstore("label").gload("label").pushs("state").pushs("game_init: connecting")
            .sys(0x302, 3).op(EtfBuilder.POP);
        int[][] sizes = { { 5, 800 }, { 6, 480 } };
        for (int[] kv : sizes) {
            f.gload("cu").push(kv[0]).push(kv[1]).sys(0x007, 3).op(EtfBuilder.POP);
            f.gload("label").push(kv[0]).push(kv[1] / 10).sys(0x007, 3).op(EtfBuilder.POP);
        }
        // -1 in the paint slot: no script paint function, the widgets draw themselves.
        f.gload("cu").push(31).push(-1).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("label").push(31).push(-1).sys(0x007, 3).op(EtfBuilder.POP);
        // wide enough for its text, white (GLabel's text colour, slot 57) on the black game screen
        f.gload("label").push(5).push(400).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("label").push(57).push(0xFFFFFF).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("cu").gload("label").push(10).push(10).sys(0x312, 4).op(EtfBuilder.POP);
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP);
        // UAConnector.THREAD_UWAP, not async: CONNSTART waits until the connector's thread ends.
        f.pushs("socket://gameserver:7010").push(1).push(0).sys(0x400, 3).sys(0x406, 1).jz("failed");
        f.gload("label").pushs("game_init: connected").sys(0x313, 2).ret();
        f.label("failed").gload("label").pushs("game_init: not connected").sys(0x313, 2).ret();
        b.entry(0, "init");
        return b;
    }

    @After
    public void tearDown()
        throws Exception
    {
        UAConnector.closeConnection();
        if (server != null) {
            server.stop();
        }
        System.clearProperty("gamevolam.server");
        GTLManager.clear();
        EventManager.clear();
        GraphicsUtil.graphics = null;
        GameMIDlet.inst = null;
        GGui.instance = null;
        GameActivity.baseDir = null;
    }

    @Test
    public void committedImageAndItsClientDataEntryAreBuiltFromThisSource()
        throws Exception
    {
        byte[] built = source().gz();
        // client.data lists the image with the version the server gives it (the stand-in's hash),
        // so a version sync against the packaged files finds nothing changed
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(list);
        dos.writeInt(1);
        dos.writeUTF("game_init.etf");
        dos.writeInt(GameServer.version(built));
        dos.writeInt(built.length);
        if (Boolean.getBoolean("regen")) {
            Files.write(IMAGE.toPath(), built);
            Files.write(CLIENT_DATA.toPath(), list.toByteArray());
        }
        assertArrayEquals(built, Files.readAllBytes(IMAGE.toPath()));
        assertArrayEquals(list.toByteArray(), Files.readAllBytes(CLIENT_DATA.toPath()));
    }

    @Test
    public void shippedScriptShowsItsLabelAndConnectsToTheServer()
        throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        server = new GameServer(0, tmp.newFolder("server"), new PrintStream(log, true));
        server.start();
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
        GameActivity.baseDir = tmp.newFolder("app");
        new _MIDlet();
        // The packaged file listed in client.data, as at launch.
        GameMain.resourceManager.loadResourceInfo();
        GTLManager.openUI("game_init", null);

        GTL gtl = GTLManager.getVMGame("game_init");
        GLabel label = null;
        for (Object w : gtl.guiVMAllWidgetsMap.values()) {
            if (w instanceof GLabel) {
                label = (GLabel) w;
            }
        }
        long end = System.currentTimeMillis() + 20000;
        while (!"game_init: connected".equals(label.getCaption())) {
            assertTrue(label.getCaption(), System.currentTimeMillis() < end);
            GTLManager.cycle();
            Thread.sleep(10);
        }
        assertTrue(log.toString().contains("accept "));

        Image frame = Image.createImage(800, 480);
        // as GameMain.paint sets up a frame
        GraphicsUtil.graphics = frame.getGraphics();
        GraphicsUtil.graphics.setFont(GraphicsUtil.font);
        GraphicsUtil.graphics.fillRect(0, 0, 800, 480);
        GGui.getInstance().setGraphicContext(GraphicsUtil.graphics);
        GTLManager.drawAll(GraphicsUtil.graphics);
        int[] row = new int[400];
        boolean inked = false;
        for (int y = 10; y < 58 && !inked; y++) {
            frame.getRGB(row, 0, 400, 10, y, 400, 1);
            for (int c : row) {
                inked |= c != row[0];
            }
        }
        assertTrue("label text drawn", inked);
    }
}
