package com.tordetix.core.world;

import com.tordetix.core.script.VMExcutor;

/**
 * A quest known to the client, by id, and the bridge that reports quest-related game events to
 * the game world VM.
 */
public class Quest
{
    /** Quest state; SelectTarget treats 0 and 2 as "gather not selectable". */
    public int state;

    public static void clear()
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Called every world cycle; reports the pending event mask to the world VM.
     */
    public static void cycle()
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Adds event bits to report on the next cycle.
     */
    public static void setEventMask(int mask)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * The game world VM, or null when it closes.
     */
    public static void setGameWorldVM(VMExcutor vm)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * The quest with that id; when absent, a new one if create, else null.
     */
    public static Quest findQuest(short id, boolean create)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    public static void touchNpc(int a, int b)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

}
