package com.tordetix.core.io;

/**
 * Hands segments received by the socket connection to the game on the game thread: first to
 * GameMIDlet.inst.segmentHandle, then, if not handled there, to the script VMs through
 * GTLManager.handleSegment.
 */
public class SegmentManager
{
    /** The segment being handled (set while segmentHandle and GTLManager.handleSegment run). */
    public static UASegment current;

    /**
     * Called once per frame by the game thread (_MIDlet.cycle).
     */
    public static void cycle()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
