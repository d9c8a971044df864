package com.tordetix.core.map;

import java.util.Vector;

/**
 * One map of a package: size in pixels, tile grid, object layers and the package it came from.
 */
public class GameMap {
    /** Full map id: package id << 4 | map index. */
    public int id;

    public String name;

    /** Size in pixels. */
    public int width;

    public int height;

    /** Tile grid, [tile rows][tile columns]; the element type is not fixed by callers. */
    public short[][] mapData;

    /** One Vector per layer (at least 7); elements are short[4] {animateId or -1, x, y, frame}. */
    public Vector[] layerData;

    /** Multi-animation NPCs: short[][] each, children {animateId, x, y, frame}. */
    public Vector multiAnimNPCs;

    /** The package the map was loaded from; cleared once the view is built. */
    public GamePackage owner;

    /** Builds the packed tile cells drawn by GameView.drawMapTile, [rows][columns]. */
    public int[][] createBlurMapBuffer(LandformImage[] landformImages) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
