package kip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameWorld;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The connection and resources of the launched game, which game_init connects to
 * the stand-in: a fetched file kept over a restart, a map package in chunks, the keep-alive of the
 * world, a reconnect after the server drops the connection.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NetworkTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /** A UI whose init adds 1 to the system global name. */
    private static EtfBuilder counter(String name)
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("init", 0, 0).pushs(name).pushs(name).sys(0x00D, 1).push(1).op(EtfBuilder.ADD).sys(0x00E, 2).ret();
        ui.entry(0, "init");
        return ui;
    }

    @Test
    public void missingFileIsFetchedStoredAndFoundLocallyAfterARestart()
        throws Exception
    {
        game.launch();
        game.open("ui_shop", counter("shop"));
        game.await("shop", "1");
        LaunchedGame.waitFor("not stored", () -> GameMain.resourceAsynLoader.getResource("ui_shop.etf") == null);
        assertEquals(1, game.received("recv type=100 "));

        game.restart();
        game.open("ui_shop", counter("shop"));
        game.await("shop", "2");
        assertEquals(1, game.received("recv type=100 "));
    }

    @Test
    public void pipHeldBehindAnotherIsRequestedWhenTheFirstIsNotFound()
        throws Exception
    {
        game.launch();
        LaunchedGame.waitFor("not connected", () -> UAConnector.connection != null);
        // b.pip is held while a.pip is in flight; the stand-in's not-found answer (101) releases it
        GameMain.resourceManager.requestResource("a.pip");
        GameMain.resourceManager.requestResource("b.pip");
        LaunchedGame.waitFor("b.pip not requested", () -> game.received("recv type=100 ") == 2);
    }

    @Test
    public void mapPackageArrivesInChunksAndAnImageBeforeAnyMapReachesTheAnimationCache()
        throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream pkg = new DataOutputStream(bos);
        pkg.writeUTF("package with no files");
        pkg.writeInt(0);
        pkg.writeShort(0);
        byte[] data = bos.toByteArray();
        // the world script asks for an image (100), then for map 0x30 of package 3 in 10-byte chunks
        EtfBuilder world = new EtfBuilder();
        EtfBuilder.Fn f = world.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP);
        f.push(100).sys(0x410, 1).gstore("seg");
        f.gload("seg").pushs("varUIModel").sys(0x00D, 1).sys(0x414, 2).op(EtfBuilder.POP);
        f.gload("seg").pushs("icon.png").sys(0x414, 2).op(EtfBuilder.POP);
        f.gload("seg").sys(0x417, 1).op(EtfBuilder.POP);
        f.push(0x30).push(0).push(100).push(100).push(10).sys(0x5000 + 149, 5).ret();
        world.entry(0, "init");
        game.launch();
        game.serve(GameConfig.scale >= 1 ? "3_l.pkg" : "3.pkg", data);
        game.serve("icon.png", Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
        game.world(world);

        final GameWorld w = GameMIDlet.inst.getWorld();
        LaunchedGame.waitFor("package not loaded", () -> w.gamePackage != null);
        assertArrayEquals(data, w.pkgData);
        assertEquals(1, game.received("recv type=98 "));
        LaunchedGame.waitFor("image not cached", () -> AnimateCache.isResourceCached("icon.png"));
    }

    @Test
    public void keepAliveGoesEvery15sOnceTheWorldScriptIsSet()
        throws Exception
    {
        EtfBuilder world = new EtfBuilder();
        world.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).ret();
        world.entry(0, "init");
        game.launch();
        LaunchedGame.waitFor("not connected", () -> UAConnector.connection != null);
        game.frame();
        assertEquals(0, game.received("recv type=102 "));

        game.world(world);
        LaunchedGame.waitFor("no keep-alive", () -> game.received("recv type=102 ") == 1);
        // the game measures the interval on the wall clock (System.currentTimeMillis)
        long first = System.currentTimeMillis();
        LaunchedGame.waitFor("no second keep-alive", () -> game.received("recv type=102 ") == 2);
        assertTrue(System.currentTimeMillis() - first > 14000);
    }

    @Test
    public void serverCloseDropsTheConnectionAndAScriptConnectsAgain()
        throws Exception
    {
        // each cycle without a connection (and no connect running) connects and sets "reconnected"
        EtfBuilder ui = counter("watching");
        ui.fn("cycle", 0, 0).gload("busy").jnz("end").sys(0x405, 0).jnz("end").push(1).gstore("busy")
            .pushs("reconnected").pushs("socket://gameserver:7010").push(1).push(0).sys(0x400, 3).sys(0x406, 1)
            .sys(0x00E, 2).op(EtfBuilder.POP).push(0).gstore("busy").label("end").push(0).ret();
        ui.entry(1, "cycle");
        game.launch();
        game.open("ui_net", ui);
        game.await("watching", "1");
        game.server.command("close");
        game.await("reconnected", "1");
        assertEquals(2, game.received("accept "));
        // the new connection carries frames both ways: a UI fetched over it runs
        game.open("ui_after", counter("after"));
        game.await("after", "1");
    }
}
