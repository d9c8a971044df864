package kip.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameTime;

import java.util.Arrays;

import kip.LaunchedGame;
import kip.world.GameConfigEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Units in the launched game: the world script "game_world", served by the
 * stand-in and fetched by the game, creates its role on an open map the stand-in serves; the
 * units are the stand-in's pushes (1639-1643, 1689) and the player's taps reach the script.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldCommandTest {

    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * Begins the world script w: GameCommand shows each unit the server creates (10005), gives a
     * unit that shows its head string the line "WW" (10110) and counts every code in system global
     * "u" + code. The returned init makes the script the world's (0x5000+13) and creates its role
     * (0x5000+197), shown, at speed 200; start ends it, so the script's other functions come first.
     */
    static EtfBuilder.Fn world(EtfBuilder w) {
        w.fn("GameCommand", 3, 4).lload(1).push(10005).op(EtfBuilder.EQ).jz("head").lload(0).push(1).sys(0x514, 2)
                .op(EtfBuilder.POP).label("head").lload(1).push(10110).op(EtfBuilder.EQ).jz("count").lload(0)
                .pushs("WW").push(0xFFFFFF).push(0).push(0).sys(0x507, 5).op(EtfBuilder.POP).label("count")
                .pushs("u").lload(1).sys(0x00A, 1).sys(0x009, 2).lstore(3).lload(3).lload(3).sys(0x00D, 1).push(1)
                .op(EtfBuilder.ADD).sys(0x00E, 2).ret();
        w.entry(0, "init");
        return w.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP).push(1).pushs("me")
                .sys(0x5000 + 197, 2).gstore("role").gload("role").push(1).sys(0x514, 2).op(EtfBuilder.POP)
                .gload("role").push(200).sys(0x515, 2).op(EtfBuilder.POP);
    }

    /**
     * Launches the game, serves the files {name, data} and map 2 (id 0x12) of package 1, 25 x 15
     * tiles of 32 px, all walkable; starts the world script, whose init loads that map with the
     * role at (100, 100) (0x5000+149), and waits until it is loaded (10122).
     */
    static void start(LaunchedGame game, EtfBuilder w, EtfBuilder.Fn init, Object... files) throws Exception {
        byte[] mc = new byte[50 * 30];
        Arrays.fill(mc, (byte) 7);
        byte[] pkg = new MapPackageBuilder().add("2.map", MapPackageBuilder.map("open", 32, 25, 15, new short[375]))
                .add("2.mc", mc).build();
        init.push(0x12).push(0).push(100).push(100).push(pkg.length).sys(0x5000 + 149, 5).ret();
        game.launch();
        game.serve(GameConfig.scale >= 1 ? "1_l.pkg" : "1.pkg", pkg);
        for (int i = 0; i < files.length; i += 2) {
            game.serve((String) files[i], (byte[]) files[i + 1]);
        }
        game.world(w);
        game.await("u10122", "1");
    }

    @Test
    public void pushedUnitAppearsWalksAndIsRemoved() throws Exception {
        EtfBuilder w = new EtfBuilder();
        start(game, w, world(w));
        // NPC 9 at (40, 300) at speed 300 (mask bit 12), halved as the server sends it
        game.server.command("send 1643 i:9 b:2 s:20 s:150 b:0 b:0 i:0 s:0 b:0 i:4096 s:300");
        LaunchedGame.waitFor("no unit", () -> GameSpriteManager.getSprite(9) != null
                && GameSpriteManager.getSprite(9).getShow());
        final GameSprite npc = GameSpriteManager.getSprite(9);
        assertTrue(npc instanceof GameNpc);
        assertEquals(40, npc.getX());

        game.server.command("move 9 300 150");
        LaunchedGame.waitFor("not walked", () -> npc.getX() == 600 && !npc.getMove());
        assertEquals(300, npc.getY());

        game.server.command("remove 9");
        game.await("u20122", "1");
        LaunchedGame.waitFor("not removed", () -> GameSpriteManager.getSprite(9) == null
                && !GameSpriteManager.gameSprites.contains(npc));
    }

    @Test
    public void petTrailsItsOwnerAndTheRoleFollowsHimUntil1688Or1689() throws Exception {
        EtfBuilder w = new EtfBuilder();
        // a tap (event 7) follows player 8 (0x5000+565), or stops following (568) while following;
        // system global "following" is then the id followed (566)
        w.fn("onEvent", 0, 0).sys(0x102, 0).push(7).op(EtfBuilder.EQ).jz("x").sys(0x5000 + 566, 0).jz("follow")
                .sys(0x5000 + 568, 0).op(EtfBuilder.POP).jmp("shown").label("follow").push(8).sys(0x5000 + 565, 1)
                .op(EtfBuilder.POP).label("shown").pushs("following").sys(0x5000 + 566, 0).sys(0x00E, 2)
                .op(EtfBuilder.POP).label("x").push(0).ret();
        w.entry(6, "onEvent");
        start(game, w, world(w).push(7).sys(0x100, 1).op(EtfBuilder.POP));
        final GameRole role = GameRole.role;
        // player 8 at (300, 100) on this map (bit 2) at speed 200 (bit 12); his pet 10 (owner bit 4)
        game.server.command("send 1643 i:8 b:1 s:150 s:50 b:0 b:0 b:0 i:4100 s:18 i:0 s:200");
        game.server.command("send 1643 i:10 b:33 s:130 s:50 b:0 b:0 i:16 i:8");
        LaunchedGame.waitFor("no pet", () -> GameSpriteManager.getSprite(10) != null
                && GameSpriteManager.getSprite(10).followOwner != null);
        final GameSprite player = GameSpriteManager.getSprite(8);
        final GameSprite pet = GameSpriteManager.getSprite(10);
        assertSame(player, pet.followOwner);

        final int reports = game.received("recv type=1638 ");
        game.tap(700, 400);
        game.await("following", "8");
        game.server.command("move 8 150 200"); // he walks on to (300, 400)
        final boolean[] petWalked = { false };
        // the pet stops now and then on its way, so it is awaited near him
        LaunchedGame.waitFor("not followed, or the pet not near him", () -> {
            petWalked[0] |= pet.getMove();
            return player.getY() == 400 && !player.getMove() && !pet.getMove() && Math.abs(pet.getY() - 400) <= 60
                    && Math.abs(role.getX() - 300) <= 32 && Math.abs(role.getY() - 400) <= 32;
        });
        assertTrue(petWalked[0]);
        LaunchedGame.waitFor("walking after him, no 1638", () -> game.received("recv type=1638 ") > reports);

        game.server.command("send 1689");
        LaunchedGame.waitFor("1689 did not stop it", () -> RoleControl.followId == 0);
        // he walks away from the role, which stays, then a tap follows him again and one stops it
        game.server.command("move 8 350 100");
        LaunchedGame.waitFor("not walked away", () -> player.getX() == 700 && !player.getMove());
        game.tap(700, 400);
        LaunchedGame.waitFor("no second 1687", () -> game.received("recv type=1687 ") == 2);
        game.tap(700, 400);
        game.await("following", "0");
        LaunchedGame.waitFor("no 1688", () -> game.received("recv type=1688 ") == 1);
        // standing still, its position is not reported again
        LaunchedGame.waitFor("still reported", () -> !role.getMove()
                && GameTime.getTimeStamp() - RoleControl.lastPostionTime > 2 * GameConfigEx.sendPositionLimit);
    }
}
