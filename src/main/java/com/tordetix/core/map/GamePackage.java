package com.tordetix.core.map;

import com.tordetix.core.image.PipAnimateSet;

import java.io.IOException;

/**
 * A map package: maps, landform images, map NPC animations and collision data.
 */
public class GamePackage extends PackageFile {
    /** Tile size in pixels. */
    public int blurTileWidth;

    public int blurTileHeight;

    public GamePackage(byte[] pPackData) throws IOException {
        super(pPackData);
    }

    /** Loads map index (0-15) of this package. */
    public GameMap loadMap(int index) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Landform images indexed by landform id. */
    public LandformImage[] loadAllLandformImage() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Animation sets of the map NPCs; only [0] is used. */
    public PipAnimateSet[] loadNPCAnimates() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Collision grid [rows][cols] of masks (1 sight, 2 ground, 4 sky); raw may be null. */
    public static byte[][] loadCollision(byte[] raw, int rows, int cols) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Stores a referenced file received from the server. */
    public void setRefFile(Integer refCode, byte[] data) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Stores a referenced animation file received from the server. */
    public void setAnimateRefFile(Integer refCode, String subName, byte[] data) throws IOException {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
