package com.tordetix.core.io;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.script.GTLManager;

import java.util.Vector;

/**
 * Hands segments received by the socket connection to the game on the game thread: first to
 * GameMIDlet.inst.segmentHandle, then, if not handled there, to the script VMs through
 * GTLManager.handleSegment.
 */
public class SegmentManager
{
    /** The segment being handled (set while segmentHandle and GTLManager.handleSegment run). */
    public static UASegment current;

    private static Vector queue = new Vector();

    /**
     * Queues a received segment; called by the socket reader thread.
     */
    static void addSegment(UASegment seg)
    {
        queue.addElement(seg);
    }

    /**
     * Called once per frame by the game thread (_MIDlet.cycle).
     */
    public static void cycle()
    {
        while (!queue.isEmpty()) {
            UASegment seg = (UASegment) queue.remove(0);
            current = seg;
            try {
                GameMIDlet.inst.segmentHandle(seg);
                if (!seg.handled) {
                    GTLManager.handleSegment(seg);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            current = null;
        }
    }

}
