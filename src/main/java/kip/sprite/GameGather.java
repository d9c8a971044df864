package kip.sprite;

public class GameGather extends GameSpriteEx {
    public int gatherTime;
    public short[] questIds;


    public GameGather(int instanceId) {
        // Type 7. The comparator ranks it with other non-NPC sprites, by canAttack and distance.
        super(7, instanceId);
    }
}
