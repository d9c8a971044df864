/*
 * Builds small ETF script images with EtfBuilder, stores them the way downloaded files are stored,
 * opens them as UIs through GTLManager and reads results by calling script functions back through
 * the VM. Each test runs store, then open, then callbacks, with GTLManager.cycle or
 * EventManager.cycle driving pending work between steps. Scripts keep their results in globals,
 * and small getter functions read them back. setUp points the resource manager at a fresh
 * temporary folder, and tearDown clears GTLManager, EventManager and the static GameMIDlet,
 * GameActivity and GGui references so no UI, event or widget carries over into the next test.
 */
package com.tordetix.core.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.world.EventManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import kip._MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Scripts opened through GTLManager: libraries, entries, callbacks, pause/resume, temporaries,
 * events, script-built widgets and a synchronous HTTP request.
 */
@RunWith(MidpTestRunner.class)
public class VMTest
{
    /**
     * A new folder for each test; setUp points GameActivity.baseDir at it, so stored ETF files
     * land here and are removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp()
    {
        new _MIDlet();
        GameActivity.baseDir = tmp.getRoot();
        // Resource info is loaded only after baseDir is set, so the resource manager works in this
        // test's folder.
        GameMain.resourceManager.loadResourceInfo();
    }

    @After
    public void tearDown()
    {
        // These registries are static and outlive the test instance, so anything left in them
        // would be reached by the next test.
        GTLManager.clear();
        EventManager.clear();
        GameMIDlet.inst = null;
        GameActivity.baseDir = null;
        GameActivity.DEFAULT_ACTIVITY = null;
        GGui.instance = null;
    }

    /** Stores the ETF as a downloaded file is stored (loader action 110) and waits until it is saved. */
    private void store(String name, EtfBuilder b)
        throws InterruptedException
    {
        GameMain.resourceManager.addDataBaseAction(name + ".etf", b.gz(), 1);
        // The save is asynchronous: the name stays visible in resourceAsynLoader until it is
        // written, so the loop polls every 5 ms and fails after 20 seconds instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (GameMain.resourceAsynLoader.getResource(name + ".etf") != null) {
            assertTrue("not saved", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private GTL open(String name, EtfBuilder b)
        throws InterruptedException
    {
        // The tests call back right after open and already see results from entry 0, so openUI has
        // run entry 0 before this returns the GTL registered under the same name.
        store(name, b);
        GTLManager.openUI(name, null);
        return GTLManager.getVMGame(name);
    }

    @Test
    public void uiWithLibraryRunsEntry0AndCallsLibraryFunction()
        throws Exception
    {
        EtfBuilder lib = new EtfBuilder();
        lib.fn("twice", 1, 1).lload(0).push(2).op(EtfBuilder.MUL).ret();
        store("mathlib", lib);
        // The UI names mathlib as a library and imports twice, so its call to twice runs the
        // library's code; mathlib is stored first so that it is there when the UI opens.
        EtfBuilder ui = new EtfBuilder().lib("mathlib").imp("mathlib", "twice");
        // init stores twice(21) = 42 in global r and returns 0.
        ui.fn("init", 0, 0).push(21).call("twice", 1).gstore("r").push(0).ret();
        ui.fn("get", 0, 0).gload("r").ret();
        // Dividing 1 by 0 gives the failing run for the last check.
        ui.fn("bad", 0, 0).push(1).push(0).op(EtfBuilder.DIV).ret();
        ui.entry(0, "init");
        GTL gtl = open("ui_main", ui);

        // Opening the UI also registered the library under its own name, with type 2.
        assertEquals(2, GTLManager.getVMGame("mathlib").getType());
        assertEquals(42, gtl.gtvm.callback("get", null));
        // A ref to the import reaches the library; extra parameters are ignored.
        assertEquals(10, gtl.gtvm.callback(ui.ref("twice"), new int[] { 5, 99, 99, 99 }));
        // An unknown name, ref 0 and a negative ref each give 0 instead of an error.
        assertEquals(0, gtl.gtvm.callback("nothing", null));
        assertEquals(0, gtl.gtvm.callback(0, null));
        assertEquals(0, gtl.gtvm.callback(-1, null));
        // A failing script ends its run with 0; nothing escapes to the caller.
        assertEquals(0, gtl.gtvm.callback("bad", null));
    }

    @Test
    public void pausedScriptResumesWithContinueValue()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // init adds 1 to the value its first system call yields and stores the sum in r; r reads 0
        // until that value arrives.
        ui.fn("init", 0, 0).sys(0x001, 0).push(1).op(EtfBuilder.ADD).gstore("r").push(0).ret();
        ui.fn("get", 0, 0).gload("r").ret();
        ui.fn("waitNow", 0, 0).sys(0x002, 0).op(EtfBuilder.POP).pushs("resumed").sys(0x001, 0).sys(0x00E, 2).ret();
        ui.fn("waitEarly", 0, 0).sys(0x001, 0).ret();
        ui.entry(0, "init");
        final GTL gtl = open("ui_wait", ui);
        assertEquals(0, gtl.gtvm.callback("get", null));

        // continueProcess runs on another thread and is joined; the cycle afterwards lets init
        // finish on the test thread, so r = 6 + 1 = 7.
        Thread t = new Thread() {
            public void run()
            {
                gtl.gtvm.continueProcess(6);
            }
        };
        t.start();
        t.join();
        GTLManager.cycle();
        assertEquals(7, gtl.gtvm.callback("get", null));

        // A value that came before the pause is taken at once; ARM drops a stale one.
        gtl.gtvm.continueProcess(9);
        // The 9 supplied before the call is what waitEarly returns.
        assertEquals(9, gtl.gtvm.callback("waitEarly", null));
        gtl.gtvm.continueProcess(5);
        // The pending 5 does not finish waitNow: the run stays parked and the callback gives 0.
        assertEquals(0, gtl.gtvm.callback("waitNow", null));
        // Closing the UI ends its parked script: the destroy entry does not resume it.
        gtl.gtvm.continueProcess(3);
        gtl.destroy();
        // The global is still empty, so the steps after waitNow's pause never ran.
        assertEquals("", VMExcutor.getGlobalString("resumed"));
    }

    @Test
    public void temporariesAreReclaimedAfterTheRun()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("len", 1, 1).lload(0).sys(0x00C, 1).ret();
        ui.fn("keepIt", 1, 1).lload(0).sys(0x003, 1).ret();
        GTL gtl = open("ui_tmp", ui);
        String s = "abc";
        // makeTempObject puts s on the VM heap and returns its address, which is passed as len's
        // parameter; len gets 3 from the system call, and the temporary is gone from the heap once
        // the run ends.
        int a = VM.makeTempObject(s);
        assertEquals(3, gtl.gtvm.callback("len", new int[] { a }));
        assertNull(VM.getHeapObj(a));

        // keepIt passes its argument through a system call and returns an address k that outlives
        // the run: followPointer still gives s while the UI is open, and after destroy the heap no
        // longer holds s at k.
        int k = gtl.gtvm.callback("keepIt", new int[] { VM.makeTempObject(s) });
        assertSame(s, gtl.gtvm.followPointer(k));
        gtl.destroy();
        assertNotSame(s, VM.getHeapObj(k));
        // A null object gets address 0, not a heap slot.
        assertEquals(0, VM.makeTempObject(null));
    }

    @Test
    public void eventPostedWithRealizeReachesEntry6AndIsFreed()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // The 77 that init passes is the same id as the event posted below; onEvent, set as entry
        // 6, stores in len the result of the system call that gave 3 for "abc" in the previous
        // test.
        ui.fn("init", 0, 0).push(77).sys(0x100, 1).ret();
        ui.fn("onEvent", 0, 0).sys(0x103, 0).sys(0x00C, 1).gstore("len").push(0).ret();
        ui.fn("get", 0, 0).gload("len").ret();
        ui.entry(0, "init").entry(6, "onEvent");
        GTL gtl = open("ui_event", ui);
        // realize puts "hello" on the heap; the event carries that address with flag true, and
        // after EventManager.cycle len is 5 and the object is gone from the heap.
        int addr = VM.realize(null, "hello");
        EventManager.addEvent(77, addr, true);
        EventManager.cycle();
        assertEquals(5, gtl.gtvm.callback("get", null));
        assertNull(VM.getHeapObj(addr));
    }

    @Test
    public void scriptBuiltLabelGetsKeyAndTouchAndConsumesThem()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("onKey", 4, 4).lload(2).gstore("key").push(1).ret();
        ui.fn("onTouch", 4, 4).lload(2).gstore("tx").push(1).ret();
        ui.fn("onParent", 4, 4).push(1).gstore("parent").push(1).ret();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        // init creates two objects with the same call, cu and lab, and passes each to a further
        // system call with its name, and "game_init" as well for lab; every result that is not
        // needed is popped.
        f.push(66).sys(0x005, 1).gstore("cu").gload("cu").pushs("cu").sys(0x301, 2).op(EtfBuilder.POP);
        f.push(66).sys(0x005, 1).gstore("lab").gload("lab").pushs("lab").pushs("game_init").sys(0x302, 3)
            .op(EtfBuilder.POP);
        int[][] sets = { { 12, 1 }, { 5, 100 }, { 6, 40 }, { 38, ui.ref("onKey") }, { 39, ui.ref("onTouch") } };
        for (int[] kv : sets) {
            // Each pair is pushed as widget, key and value for one three-argument call; for keys
            // 38 and 39 the values are refs to script functions.
            f.gload("lab").push(kv[0]).push(kv[1]).sys(0x007, 3).op(EtfBuilder.POP);
        }
        int[][] cuSets = { { 5, 800 }, { 6, 480 }, { 38, ui.ref("onParent") }, { 39, ui.ref("onParent") } };
        for (int[] kv : cuSets) {
            f.gload("cu").push(kv[0]).push(kv[1]).sys(0x007, 3).op(EtfBuilder.POP);
        }
        f.gload("cu").gload("lab").push(10).push(10).sys(0x312, 4).op(EtfBuilder.POP);
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP).gload("lab").sys(0x314, 1).ret();
        // With a nonzero argument get returns tx; with zero it jumps to the label and returns key
        // + parent, where parent becomes 1 only if onParent ran.
        ui.fn("get", 1, 1).lload(0).jz("key").gload("tx").ret().label("key").gload("key").gload("parent")
            .op(EtfBuilder.ADD).ret();
        ui.entry(0, "init");
        GTL gtl = open("ui_gui", ui);
        // Both script-built widgets are registered in the GTL's widget map.
        assertEquals(2, gtl.guiVMAllWidgetsMap.size());

        GGui.getInstance().getInputManager().gatherInput(GInput.TouchPressed, 30, 20);
        GTLManager.cycle();
        // The touch at x 30 reached onTouch, whose third parameter is stored as tx.
        assertEquals(30, gtl.gtvm.callback("get", new int[] { 1 }));
        GGui.getInstance().getInputManager().gatherInput(GInput.KeyPressed, 5, 0);
        GTLManager.cycle();
        // The result is 5, not 6, so onParent never ran: the label's handlers returned 1 and cu
        // saw neither input.
        assertEquals(5, gtl.gtvm.callback("get", new int[] { 0 }));
    }

    @Test
    public void httpRequestResumesTheScriptWith1OrWith0OnError()
        throws Exception
    {
        // A loopback server on a free port answers /ok with two bytes; other paths have no context
        // and get the server's 404.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/ok", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            EtfBuilder ui = new EtfBuilder();
            // UAConnector.THREAD_HTTP, not async, started; each result is stored plus 1 (0 = not yet).
            ui.fn("init", 0, 0).pushs(base + "/ok").push(0).push(0).sys(0x400, 3).sys(0x406, 1).push(1)
                .op(EtfBuilder.ADD).gstore("ok").pushs(base + "/missing").push(0).push(0).sys(0x400, 3)
                .sys(0x406, 1).push(1).op(EtfBuilder.ADD).gstore("bad").push(0).ret();
            // Both results go into one number, ok * 10 + bad, so 21 means the /ok request gave 1
            // (stored as 2) and the failing one gave 0 (stored as 1).
            ui.fn("get", 0, 0).gload("ok").push(10).op(EtfBuilder.MUL).gload("bad").op(EtfBuilder.ADD).ret();
            ui.entry(0, "init");
            GTL gtl = open("ui_http", ui);
            long end = System.currentTimeMillis() + 20000;
            // A 0 in the ones place means the failing request has not answered yet; the loop keeps
            // cycling for up to 20 seconds until it does.
            while (gtl.gtvm.callback("get", null) % 10 == 0) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                GTLManager.cycle();
                Thread.sleep(10);
            }
            assertEquals(21, gtl.gtvm.callback("get", null));
        }
        finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
    }
}
