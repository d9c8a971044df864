/*
 * Defines a map exit sprite that is always shown, drawn as a red forced icon on the mini map,
 * cannot be selected, and carries a byte exit type.
 */
package kip.sprite;

import com.tordetix.core.util.Const;

import kip.mapview.MiniMapEx;

public class GameExit extends GameSpriteEx {
    private byte exitType;

    public GameExit(int instanceId) {
        super(Const.SPRITE_TYPE_EXIT, instanceId);
        setShow(true);
        // 小地图颜色 R << 16 + G << 8 + B
        this.inMiniMapColor = 0xff0000;
        this.miniMapState = MiniMapEx.STATE_FORCE_ICON;
        this.canSelect = false;
    }

    public void setExitType(byte exitType) {
        this.exitType = exitType;
    }

    public byte getExitType() {
        return exitType;
    }
}
