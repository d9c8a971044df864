package kip.sprite;

public class GameExit extends GameSpriteEx {
    private byte exitType;

    public GameExit(int instanceId) {
        // Type 8. The comparator ranks any non-zero type below the role, which is type 0.
        super(8, instanceId);
        setShow(true);
        // 小地图颜色 R << 16 + G << 8 + B
        this.inMiniMapColor = 0xff0000;
        this.miniMapState = 4;
        // Set after super() so that it overrides the base value and exits are never auto-selected.
        this.canSelect = false;
    }

    public void setExitType(byte exitType) {
        this.exitType = exitType;
    }

    public byte getExitType() {
        return exitType;
    }
}
