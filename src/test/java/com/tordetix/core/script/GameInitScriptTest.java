package com.tordetix.core.script;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Source of the shipped start script game_init: entry 0 shows a label in a canvas unit, connects
 * to the game server (UAConnector THREAD_UWAP, synchronous, so the script waits) and then shows
 * the connection state. The test fails when the committed image differs from this source; run it
 * with -Dregen=true to rewrite the image.
 */
public class GameInitScriptTest
{
    static final File IMAGE = new File("src/main/resources/game_init_Android.etf.gz");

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
        f.gload("cu").gload("label").push(10).push(10).sys(0x312, 4).op(EtfBuilder.POP);
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP);
        // UAConnector.THREAD_UWAP, not async: waits until the connector's thread ends.
        f.pushs("socket://gameserver:7010").push(1).push(0).sys(0x400, 3).jz("failed");
        f.gload("label").pushs("game_init: connected").sys(0x313, 2).ret();
        f.label("failed").gload("label").pushs("game_init: not connected").sys(0x313, 2).ret();
        b.entry(0, "init");
        return b;
    }

    @Test
    public void committedImageIsBuiltFromThisSource()
        throws Exception
    {
        byte[] built = source().gz();
        if (Boolean.getBoolean("regen")) {
            FileOutputStream out = new FileOutputStream(IMAGE);
            out.write(built);
            out.close();
        }
        assertArrayEquals(built, Files.readAllBytes(IMAGE.toPath()));
    }
}
