package kip.sprite;

public class GameNpc extends GameSpriteEx {
    public int questId;
    public byte[] antiData;

    public GameNpc(int instanceId) {
        // Type 2, which the comparator treats specially as an NPC.
        super(2, instanceId);
        this.miniMapState = 5;
    }

    public byte[] getAntiBlock() {
        // Returns the field's own array, so callers' writes change this NPC's data.
        return this.antiData;
    }

}
