package javax.microedition.lcdui;

/**
 * Graphics that records drawing for later replay onto another Graphics.
 */
public class BufferGraphics extends Graphics {

    private final Graphics target;

    public BufferGraphics(Graphics target) {
        this.target = target;
    }

    public void apply(Graphics g, int x, int y) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
