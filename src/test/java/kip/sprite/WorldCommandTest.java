package kip.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.SegmentManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameTime;
import com.tordetix.core.world.GameWorld;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import kip._MIDlet;
import kip.world.GameConfigEx;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sprite jobs as the world script sees them: the script "game_world" makes itself the world VM
 * (0x5000+13) and counts the GameCommand codes sprites send it.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldCommandTest {

    private ResourceManager savedResources;
    private VM vm;

    @Before
    public void setUp() {
        new _MIDlet() {
            {
                gameWorld = new GameWorldEx();
            }
        };
        EtfBuilder script = new EtfBuilder();
        script.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP).push(0).ret();
        // counts GameCommand 20122 (a unit removed)
        script.fn("GameCommand", 3, 3).lload(1).push(20122).op(EtfBuilder.EQ).jz("x").gload("removed").push(1)
                .op(EtfBuilder.ADD).gstore("removed").label("x").push(0).ret();
        script.fn("removed", 0, 0).gload("removed").ret();
        // role(): the role, shown, at speed 400
        script.fn("role", 0, 1).push(1).pushs("me").sys(0x5000 + 197, 2).lstore(0).lload(0).push(1).sys(0x514, 2)
                .op(EtfBuilder.POP).lload(0).push(400).sys(0x515, 2).ret();
        script.fn("follow", 1, 1).lload(0).sys(0x5000 + 565, 1).ret();
        script.fn("unfollow", 0, 0).sys(0x5000 + 568, 0).ret();
        script.entry(0, "init");
        final byte[] etf = script.gz();
        savedResources = GameMain.resourceManager;
        GameMain.resourceManager = new ResourceManager() {
            public byte[] findResource(String fn) {
                return fn.equals("game_world.etf") ? etf : null;
            }
        };
        GTLManager.loadVMGame("game_world", (byte) 0);
        vm = GameMIDlet.inst.getWorld().gameWorldGtl.getVM();
    }

    @After
    public void tearDown() {
        UserAction.keyChecker = 0;
        GameRole.role = null;
        RoleControl.instance.sprite = null;
        GameView.inst = null;
        GameSpriteManager.clear();
        GameSpriteManager.waitRemoveSprites.removeAllElements();
        GTLManager.clear();
        EventManager.clear();
        GameMain.resourceManager = savedResources;
        GameMIDlet.inst = null;
    }

    private GameRole role(int x, int y) {
        vm.callback("role", null);
        GameRole.role.setPosition(x, y);
        return GameRole.role;
    }

    /** Loads, as a downloaded package would, a 160x160 map of 32-pixel tiles, all walkable. */
    private static void openMap() throws IOException {
        byte[] mc = new byte[100];
        Arrays.fill(mc, (byte) 7);
        GameWorld world = GameMIDlet.inst.getWorld();
        world.gamePackage = new GamePackage(new MapPackageBuilder()
                .add("0.map", MapPackageBuilder.map("m", 32, 5, 5, new short[25])).add("0.mc", mc).build());
        world.loadMap();
    }

    @Test
    public void pushedUnitAppearsWalksAndIsRemoved() throws Exception {
        role(40, 40);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeInt(9);
        o.writeByte(2); // NPC at (20, 20), halved as the server sends it
        o.writeShort(10);
        o.writeShort(10);
        o.writeShort(0); // hp, mp
        o.writeInt(0); // quest
        o.writeShort(0); // collision distance
        o.writeByte(0); // no anti-block
        o.writeInt(1 << MoveInfo.MOVE_SPEED);
        o.writeShort(300);
        push(1643, bo.toByteArray());
        GameSpriteEx npc = (GameSpriteEx) GameSpriteManager.getSprite(9);
        assertTrue(npc instanceof GameNpc);
        assertTrue(GameSpriteManager.gameSprites.contains(npc));
        assertEquals(20, npc.getX());

        push(1639, new byte[] { 0, 0, 0, 9, 0, 50, 0, 10 });
        for (int i = 0; i < 600 && npc.getX() != 100; i++) {
            GameSpriteManager.cycle();
            Thread.sleep(5);
        }
        assertEquals(100, npc.getX());
        assertEquals(20, npc.getY());

        push(1641, new byte[] { 0, 0, 0, 9 });
        assertEquals(1, vm.callback("removed", null));
        GameSpriteManager.cycle();
        assertNull(GameSpriteManager.getSprite(9));
        assertFalse(GameSpriteManager.gameSprites.contains(npc));
    }

    private static void push(int type, byte[] payload) throws Exception {
        Constructor c = UASegment.class.getDeclaredConstructor(int.class, int.class, byte[].class);
        c.setAccessible(true);
        UASegment seg = (UASegment) c.newInstance(type, 0, payload);
        ((_MIDlet) GameMIDlet.inst).segmentHandle(seg);
        assertTrue(seg.handled);
    }

    @Test
    public void followingAPlayerSends1687WalksAfterHimAndStopsOn1688Or1689() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        GameServer server = new GameServer(0, null, new PrintStream(log, true));
        server.start();
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
        try {
            new UAConnector("socket://gameserver:7000", UAConnector.THREAD_UWAP, null, false).run();
            openMap();
            GameRole role = role(20, 40);
            RoleControl.lastPostionTime = GameTime.getTimeStamp() - GameConfigEx.sendPositionLimit; // a report is due
            GameNetPlayer player = new GameNetPlayer(8);
            player.setShow(true);
            player.setPosition(120, 40);
            player.speed = 200;
            assertEquals(1, vm.callback("follow", new int[] { 8 }));
            push(1639, new byte[] { 0, 0, 0, 8, 0, 60, 0, 60 }); // the player walks on to (120, 120)
            for (int i = 0; i < 600 && (player.getMove() || role.getMove() || role.getY() < 90); i++) {
                GameSpriteManager.cycle();
                Thread.sleep(5);
            }
            assertEquals(120, player.getY());
            assertTrue(role.getY() >= 90 && Math.abs(role.getX() - 120) <= 20);

            server.command("send 1689");
            for (int i = 0; i < 2000 && RoleControl.followId != 0; i++) {
                SegmentManager.cycle();
                Thread.sleep(10);
            }
            assertEquals(0, RoleControl.followId);
            role.setPosition(20, 40); // away from him: no path, and no follow, within his own tile
            assertEquals(1, vm.callback("follow", new int[] { 8 }));
            assertEquals(8, RoleControl.followId);
            vm.callback("unfollow", null);
            assertEquals(0, RoleControl.followId);
            for (int i = 0; i < 2000 && !log.toString().contains("recv type=1688 "); i++) {
                Thread.sleep(10);
            }
            String[] sent = log.toString().split("recv type=1688 ", -1);
            assertEquals(2, sent.length);
            assertEquals(3, sent[0].split("recv type=1687 serial=\\d+ len=4", -1).length);
            // walking after him reported the role's position {short x, short y}
            assertTrue(sent[0].split("recv type=1638 serial=\\d+ len=4", -1).length > 1);
            // standing still, the position is reported at most once more
            for (int i = 0; i < 2; i++) {
                RoleControl.lastPostionTime = GameTime.getTimeStamp() - GameConfigEx.sendPositionLimit;
                RoleControl.instance.processNotifyServer(false, 0);
            }
            Thread.sleep(300);
            assertTrue(log.toString().split("recv type=1688 ", -1)[1].split("recv type=1638 ", -1).length <= 2);
        } finally {
            UAConnector.closeConnection();
            server.stop();
            System.clearProperty("gamevolam.server");
        }
    }
}
