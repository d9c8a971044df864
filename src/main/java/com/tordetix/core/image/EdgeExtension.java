package com.tordetix.core.image;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * "EDGE" segment of an animation set: row-by-row outlines of the body, used as touch hit areas.
 * <p>
 * Payload: unsigned byte edge count; per edge signed bytes beginAnimateIndex and
 * endAnimateIndex, short beginY, unsigned byte height, then height pairs of shorts beginX, endX.
 * A bad payload gives no edges.
 */
public class EdgeExtension implements PipAnimateSetExtension {

    /**
     * One outline, valid for animation indexes in [beginAnimateIndex, endAnimateIndex) (-1 leaves
     * that bound open). Row r covers beginY + r, from beginX[r] (inclusive) to endX[r]
     * (exclusive); offsets are relative to the sprite position plus the player offset.
     */
    public static class Edge {
        public int beginAnimateIndex;
        public int endAnimateIndex;
        public int beginY;
        public int height;
        public int[] beginX;
        public int[] endX;
    }

    public Edge[] edges;

    public String getTypeID() {
        return "EDGE";
    }

    public void fromByteArray(byte[] ba) throws Exception {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ba));
        try {
            Edge[] list = new Edge[dis.readUnsignedByte()];
            for (int i = 0; i < list.length; i++) {
                Edge edge = new Edge();
                edge.beginAnimateIndex = dis.readByte();
                edge.endAnimateIndex = dis.readByte();
                edge.beginY = dis.readShort();
                edge.height = dis.readUnsignedByte();
                edge.beginX = new int[edge.height];
                edge.endX = new int[edge.height];
                for (int r = 0; r < edge.height; r++) {
                    edge.beginX[r] = dis.readShort();
                    edge.endX[r] = dis.readShort();
                }
                list[i] = edge;
            }
            edges = list;
        } catch (Exception e) {
            edges = new Edge[0];
        }
    }
}
