package kip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTLManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the launched game gets from servers through its scripts: changed files
 * a version sync delivers, kept over a restart, also for a compressed version list; an HTTP POST
 * with its body and headers, and the answer read by the waiting script; music fetched and played
 * by its resource name.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ResourceTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * A UI that syncs versions (0x42B) and hands each 189 to RECVSYNC (0x42C); it sets "synced" to
     * 1 after type 2.
     */
    private static EtfBuilder sync(int compress)
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("init", 0, 0).push(compress).sys(0x42B, 1).ret();
        ui.fn("packet", 0, 0).sys(0x420, 0).gstore("s").gload("s").sys(0x421, 1).push(189).op(EtfBuilder.EQ)
            .jz("end").gload("s").sys(0x429, 1).op(EtfBuilder.POP).gload("s").sys(0x42C, 1).push(0).sys(0x006, 2)
            .push(-1).op(EtfBuilder.EQ).jz("end").pushs("synced").push(1).sys(0x00E, 2).op(EtfBuilder.POP)
            .label("end").push(0).ret();
        ui.entry(0, "init").entry(2, "packet");
        return ui;
    }

    @Test
    public void syncDeliversAChangedPackagedFileAndAfterARestartTheGameStartsFromItAndConnects()
        throws Exception
    {
        // the server's game_init is not the packaged one: it connects, then says so
        EtfBuilder init = new EtfBuilder();
        init.fn("init", 0, 0).pushs("socket://gameserver:7010").push(1).push(0).sys(0x400, 3).sys(0x406, 1)
            .jz("x").pushs("init").pushs("new copy connected").sys(0x00F, 2).label("x").ret();
        init.entry(0, "init");
        game.launch();
        game.serve("game_init", init);
        game.open("ui_sync", sync(0));
        game.await("synced", "1");
        game.restart();
        game.await("init", "new copy connected");
    }

    @Test
    public void compressedVersionListIsAnsweredFromItsContent()
        throws Exception
    {
        game.launch();
        // screens fetched from the server, all the same script: a version list that compresses
        EtfBuilder screen = new EtfBuilder();
        for (int i = 0; i < 6; i++) {
            game.open("ui_screen" + i, screen);
        }
        LaunchedGame.waitFor("screens not stored", () -> GTLManager.getVMGame("ui_screen5") != null
            && GameMain.resourceAsynLoader.getResource("ui_screen5.etf") == null);
        EtfBuilder changed = new EtfBuilder();
        changed.fn("init", 0, 0).ret();
        game.serve("ui_screen0", changed);
        game.open("ui_sync", sync(1));
        game.await("synced", "1");

        assertEquals(1, game.received(", compressed: 1 changed"));
        assertArrayEquals(changed.gz(), GameMain.resourceManager.findResource("ui_screen0.etf"));
        assertNotNull(GameMain.resourceManager.findResource("ui_screen1.etf"));
    }

    @Test
    public void postFromAScriptArrivesWithBodyAndHeaderAndTheWaitingScriptReadsTheAnswer()
        throws Exception
    {
        // each request is logged as "method header body"; the answer is "got " and the body
        final List<String> got = new Vector<String>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            got.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Player") + " " + body);
            byte[] answer = ("got " + body).getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            EtfBuilder ui = new EtfBuilder();
            // THREAD_HTTP, not async: "hello" with a header, then the answer's body posted back
            EtfBuilder.Fn f = ui.fn("init", 0, 0).pushs(url).push(0).push(0).sys(0x400, 3).gstore("c");
            f.gload("c").pushs("hello").sys(0x403, 2).op(EtfBuilder.POP);
            f.gload("c").pushs("X-Player").pushs("kip").sys(0x404, 3).op(EtfBuilder.POP);
            f.gload("c").sys(0x406, 1).op(EtfBuilder.POP);
            f.pushs(url).push(0).push(0).sys(0x400, 3).gstore("d");
            f.gload("d").gload("c").sys(0x402, 1).sys(0x403, 2).op(EtfBuilder.POP);
            f.pushs("posted").gload("d").sys(0x406, 1).sys(0x00E, 2).ret();
            ui.entry(0, "init");
            game.launch();
            game.open("ui_post", ui);
            game.await("posted", "1");
            assertEquals(Arrays.asList("POST kip hello", "POST null got hello"), got);
        }
        finally {
            http.stop(0);
        }
    }

    @Test
    public void musicNamedByItsResourceNamePlaysAndLoopsAtItsVolume()
        throws Exception
    {
        game.launch();
        byte[] ogg = { 'O', 'g', 'g', 'S', 4, 5, 6 };
        game.serve("theme.ogg", ogg);
        File file = new File(game.act.getFilesDir(), "theme.ogg");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new Vector<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the world script asks the server for the file (100); a file of no engine type comes to
        // it as RevcFile(name, version, data), and it plays the file by that name
        EtfBuilder world = new EtfBuilder();
        LaunchedGame.request(world.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP), "theme.ogg").ret();
        world.fn("RevcFile", 3, 3).lload(0).sys(0xA00, 1).gstore("sp").gload("sp").push(40).sys(0x5000 + 2306, 2)
            .op(EtfBuilder.POP).pushs("music").gload("sp").push(0).push(0).push(1).sys(0x5000 + 2305, 4)
            .sys(0x00E, 2).ret();
        world.entry(0, "init");
        game.world(world);
        game.await("music", "1");

        assertArrayEquals(ogg, Files.readAllBytes(file.toPath()));
        ShadowMediaPlayer music = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(0.4f, music.getLeftVolume(), 0.001f);
    }
}
