package kip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.SegmentManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.util.UAUtil;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Connection and resource jobs (JOBS.md 9 and 10) against the stand-in game server on loopback,
 * with the gamevolam.server setting pointing at it; received segments go through
 * SegmentManager.cycle and _MIDlet.segmentHandle as on the game thread.
 */
@RunWith(MidpTestRunner.class)
public class NetworkJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File files;

    private GameServer server;

    private ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    private _MIDlet midlet;

    @Before
    public void setUp()
        throws Exception
    {
        GameActivity.baseDir = tmp.newFolder("app");
        files = tmp.newFolder("server");
        server = new GameServer(0, files, new PrintStream(serverLog, true));
        server.start();
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
        midlet = new _MIDlet();
        connect();
    }

    @After
    public void tearDown()
        throws IOException
    {
        UAConnector.closeConnection();
        server.stop();
        GTLManager.clear();
        System.clearProperty("gamevolam.server");
        GameMain.resourceAsynLoader.clear();
        GameMIDlet.inst = null;
        GameActivity.baseDir = null;
    }

    private void connect()
    {
        UAConnector c = new UAConnector("socket://gameserver:7000", UAConnector.THREAD_UWAP, null, false);
        c.run();
        assertEquals(UAConnector.DOWNLOAD_STATE_OK, c.state);
    }

    private int received(String what)
    {
        String log;
        synchronized (serverLog) {
            log = serverLog.toString();
        }
        return log.split(what, -1).length - 1;
    }

    /** Runs the game thread's segment dispatch until done is true (20 s at most). */
    private void cycleUntil(Callable<Boolean> done)
        throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SegmentManager.cycle();
            Thread.sleep(10);
        }
    }

    private void serverFile(String name, byte[] data)
        throws IOException
    {
        FileOutputStream out = new FileOutputStream(new File(files, name));
        out.write(data);
        out.close();
    }

    @Test
    public void framesGoBothWays()
        throws Exception
    {
        // The second .pip waits for the answer to the first; a "not found" 101 releases it.
        UAUtil.sendGetFile("a.pip");
        UAUtil.sendGetFile("b.pip");
        cycleUntil(() -> received("recv type=100 ") == 2);
        assertEquals(1, received("accept "));
    }

    @Test
    public void missingFileIsFetchedStoredAndFoundAfterRestart()
        throws Exception
    {
        byte[] etf = "compressed script bytes".getBytes();
        serverFile("shop_Android.etf.gz", etf);
        GameMain.resourceManager.loadResourceInfo();
        GameMain.resourceManager.requestResource("shop.etf");
        cycleUntil(() -> GameMain.resourceManager.findResource("shop.etf") != null
            && GameMain.resourceAsynLoader.getResource("shop.etf") == null);
        GameMain.resourceManager.saveResourceInfo(true);

        ResourceManager restarted = new ResourceManager();
        restarted.loadResourceInfo();
        assertArrayEquals(etf, restarted.findResource("shop.etf"));
        assertEquals(1, received("recv type=100 "));

        // an image that arrives before any map is loaded still reaches the animation cache
        midlet.gameWorld = new GameWorldEx();
        serverFile("icon.png", Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
        GameMain.resourceManager.requestResource("icon.png");
        cycleUntil(() -> AnimateCache.isResourceCached("icon.png"));
    }

    @Test
    public void mapPackageArrivesInChunksAndReachesLoaderAction6()
        throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream pkg = new DataOutputStream(bos);
        pkg.writeUTF("package with no files");
        pkg.writeInt(0);
        pkg.writeShort(0);
        byte[] data = bos.toByteArray();
        serverFile("3_l.pkg", data);
        final GameWorldEx world = new GameWorldEx();
        midlet.gameWorld = world;
        GameMain.resourceManager.requestResource("3_l.pkg", 10);
        cycleUntil(() -> world.gamePackage != null || world.currentMap != null);
        assertArrayEquals(data, world.pkgData);
        assertEquals(1, received("recv type=98 "));
    }

    @Test
    public void keepAliveGoesEvery15sWhileTheWorldScriptIsSet()
        throws Exception
    {
        GameWorldEx world = new GameWorldEx();
        midlet.gameWorld = world;
        midlet.cycle();
        EtfBuilder script = new EtfBuilder();
        script.fn("main", 0, 0).ret();
        script.entry(0, "main");
        world.gameWorldGtl = new GTL("game_world", script.build(), null, GTL.VM_TYPE_LOGIC);
        midlet.cycle();
        midlet.cycle();
        midlet.reportAliveTime -= _MIDlet.REPORT_ALIVE_INTERVAL + 1;
        midlet.cycle();
        // frames arrive in order: once this request is in, every 102 sent before it is too
        UAUtil.sendGetFile("marker.ctn");
        cycleUntil(() -> received("recv type=100 ") == 1);
        assertEquals(2, received("recv type=102 "));
    }

    @Test
    public void serverCloseDropsTheConnectionAndAScriptCanConnectAgain()
        throws Exception
    {
        cycleUntil(() -> received("accept ") == 1);
        server.command("close");
        cycleUntil(() -> UAConnector.connection == null);
        connect();
        assertNotNull(UAConnector.connection);
        UAUtil.sendGetFile("c.ak");
        cycleUntil(() -> received("recv type=100 ") == 1);
        assertEquals(2, received("accept "));
    }

}
