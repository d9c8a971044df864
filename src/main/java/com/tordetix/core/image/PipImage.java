package com.tordetix.core.image;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image in the PIP format: frames, optionally stored as merged images.
 */
public class PipImage {
    public PipImage(InputStream in) throws IOException {
    }

    public boolean isMergeImage() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** The merged images (at most 4). */
    public Image[] getMergeImage() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Two ints per frame: X<<16|Y, W<<16|H. */
    public int[] getMergeFrameInfo() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public void draw(Graphics g, int frame, int x, int y, int w, int h, int trans, int anchor) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public int getFrameCount() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public int getBlockCount() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public int getWidth(int frame) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public int getHeight(int frame) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public void bindTexture(String atlas, String fileName) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
