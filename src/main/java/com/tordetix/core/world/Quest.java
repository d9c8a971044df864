package com.tordetix.core.world;

import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.util.Const;

import java.util.Hashtable;

/**
 * A quest known to the client, by id, and the bridge that reports quest-related game events to
 * the game world VM ("QuestMessage" with the event mask, "QuestTouchNpc"). Scripts create quests
 * and set their state through base system calls.
 */
public class Quest
{
    /** Quest state; SelectTarget treats 0 and 2 as "gather not selectable". */
    public int state;

    private static Hashtable quests = new Hashtable();
    private static int eventMask;
    private static VMExcutor worldVM;

    public static void clear()
    {
        quests.clear();
        eventMask = 0;
    }

    /**
     * Called every world cycle; reports the pending event mask to the world VM.
     */
    public static void cycle()
    {
        if (eventMask != 0 && worldVM != null) {
            int mask = eventMask;
            eventMask = 0;
            worldVM.callback(Const.CALLBACK_PQE_MESSAGE, new int[] { mask });
        }
    }

    /**
     * Adds event bits to report on the next cycle.
     */
    public static void setEventMask(int mask)
    {
        eventMask |= mask;
    }

    /**
     * The game world VM, or null when it closes.
     */
    public static void setGameWorldVM(VMExcutor vm)
    {
        worldVM = vm;
    }

    /**
     * The quest with that id; when absent, a new one if create, else null.
     */
    public static Quest findQuest(short id, boolean create)
    {
        Short key = new Short(id);
        Quest q = (Quest) quests.get(key);
        if (q == null && create) {
            q = new Quest();
            quests.put(key, q);
        }
        return q;
    }

    public static void touchNpc(int a, int b)
    {
        if (worldVM != null) {
            worldVM.callback(Const.CALLBACK_QUEST_TOUCH_NPC, new int[] { a, b });
        }
    }

}
