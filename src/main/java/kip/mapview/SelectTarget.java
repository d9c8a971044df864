/*
 * Picks targets for the player's role among the sprites in GameSpriteManager. findConllsionTarget
 * returns the first sprite whose box meets the role's. findNearTarget returns the first sprite in
 * range after a sort. findNextTarget cycles through the in-range candidates in the order sort
 * leaves them. checkTarget decides by sprite type whether a candidate may be selected, and the
 * finders run it on in-range sprites. All of them share the global sprite list, the role, and its
 * map and instance.
 */
package kip.mapview;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.mapview.AutoTarget;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.Quest;

import kip.sprite.GameExit;
import kip.sprite.GameGather;
import kip.sprite.GamePet;
import kip.sprite.GameRole;
import kip.sprite.GameSpriteComparator;
import kip.sprite.GameSpriteEx;
import kip.util.TimeSort;
import kip.world.GameConfigEx;

public class SelectTarget extends AutoTarget
{
	GameSpriteComparator gscomparator = new GameSpriteComparator();
	
	public SelectTarget()
	{
	}
    /**
     * Sprites are tested in list order, and the first whose box intersects the role's box wins.
     */
    public GameSprite findConllsionTarget()
    {
        int[] cb2 = new int[4];
        int[] cb1 = new int[4];
        GameSprite mainSprite = GameMIDlet.inst.getRole();
        mainSprite.getCollisionBox(cb1, false);
        for (int i = 0; i < GameSpriteManager.gameSprites.size(); ++i)
        {
            GameSpriteEx gameNpc = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);

            if(gameNpc == mainSprite || gameNpc == GameRole.role ||
               gameNpc == GameRole.role.getPet()) continue;

            cb2 = gameNpc.getCollisionBox(cb2,true);
            // Exit boxes get a fixed height of 35, whatever their own box gives.
            if(gameNpc instanceof GameExit)
                cb2[3] = 35;
            // Grows the box by conlliseDistance on every side. A distance of 5 turns (10, 20, 30,
            // 40) into (5, 15, 40, 50).
            if(gameNpc.conlliseDistance >0)
            {
                cb2[0] -= gameNpc.conlliseDistance;
                cb2[1] -= gameNpc.conlliseDistance;
                cb2[2] += (gameNpc.conlliseDistance *2);
                cb2[3] += (gameNpc.conlliseDistance *2);
            }
            if(MathUtil.rectIntersect(cb1[0],cb1[1],cb1[2],cb1[3],cb2[0],cb2[1],cb2[2],cb2[3]))
                return gameNpc;
        }
        return null;
    }
	public GameSprite findNearTarget(boolean isAutoGemaTarget)
	{
        GameSpriteEx newTarget = null;
        int minDistance = GameConfigEx.autoSelectDistance;
        int selectedIndex = -1;
        GameSpriteEx role = (GameSpriteEx)GameMIDlet.inst.getRole();

        int y = role.getY();
        //时空排序只执行一次
        TimeSort.sort(GameSpriteManager.gameSprites, gscomparator);
        int size = GameSpriteManager.gameSprites.size();
        for (int i = 0; i < size; ++i)
        {
            GameSpriteEx gameMonster = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
            if (gameMonster == GameMIDlet.inst.getRole() || gameMonster == role.getPet() || gameMonster instanceof GameExit)
                continue;
            else if(gameMonster instanceof GamePet)
            	continue;
            int cacDistance = MathUtil.distance(role.getX(), y, gameMonster.getX(), gameMonster.getY())+ gameMonster.decDistance;
            // The first sprite in range decides the result. It is returned if checkTarget accepts
            // it; otherwise null is returned without trying farther sprites. The distance includes
            // decDistance, so a larger decDistance pushes a sprite farther away.
            if (cacDistance < minDistance)
            {
                if (checkTarget(gameMonster) != null)
                    selectedIndex = i;
                if(selectedIndex == -1) return newTarget;
                else newTarget = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(selectedIndex);
                break;
            }
        }
        
        return newTarget;
		
		
	}
	
	private int getSpriteSelectSequence() {
        int size = GameSpriteManager.gameSprites.size();
        GameSpriteEx role = (GameSpriteEx)GameMIDlet.inst.getRole();
        int y = role.getY();
        for (int i = 0; i < size; ++i)
        {
            GameSpriteEx gameMonster = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
            if (gameMonster == GameMIDlet.inst.getRole() || gameMonster == role.getPet() || gameMonster instanceof GameExit)
                continue;
            else if(gameMonster instanceof GamePet)
            	continue;
            if(gameMonster.getType() == Const.SPRITE_TYPE_PLAYER) {
            	
            }
        }
        return 0;
	}
		
	public GameSprite findNextTarget(GameSprite oldTarget)
    {
        int minDistance = GameConfigEx.autoSelectDistance;
        int selectedIndex = -1;
        GameRole role = (GameRole)GameMIDlet.inst.getRole();
        
        int y = role.getY();
        int size = GameSpriteManager.gameSprites.size();
        int selectSize = 0;
        // Holds (distance, list index) pairs side by side, so it needs two slots per sprite.
        int[] targetDistance = new int[ GameSpriteManager.gameSprites.size() * 2];
        int oldTargetIndex = -1;
        for (int i = 0; i < size; ++i)
        {
            GameSpriteEx gameMonster = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
            if (gameMonster == GameMIDlet.inst.getRole() || gameMonster instanceof GameExit)
                continue;
            else if(gameMonster instanceof GamePet)
            	continue;
            // Sprites flagged beSkiped are left out, along with the role, exits and pets.
            if(gameMonster.beSkiped)
                continue;
            // The old target's index is recorded before the range and checkTarget tests, so it can
            // be set even when that sprite never becomes a candidate pair.
            if(gameMonster == oldTarget)
            {
                oldTargetIndex = i;
            }
            int cacDistance = MathUtil.distance(role.getX(), y, gameMonster.getX(), gameMonster.getY())+ gameMonster.decDistance;
            if (cacDistance < minDistance)
            {
                if (checkTarget(gameMonster) != null)
                {
                    targetDistance[selectSize++] = cacDistance;
                    targetDistance[selectSize++] = i;
                }
            }
        }
        // len counts pairs, and sort receives the pair count, not the slot count.
        int len = selectSize >> 1;
        if(len > 0)
        {
            sort(targetDistance,len);
           // Suppose the pairs after sorting are (40, 7), (90, 2) and (120, 5). An old target at
           // list index 2 matches slot 2, and pair 1 is not the last, so slot 5 gives index 5. An
           // old target at index 5 is the last pair, so the choice wraps to slot 1, index 7. An
           // old target that is not among the pairs leaves nothing chosen, and null is returned.
           if(oldTargetIndex != -1)
           {
               for(int i = 0; i < selectSize; i+=2)
               {
                   if(targetDistance[i+1] == oldTargetIndex)
                   {
                      if((i >> 1) < (len-1))
                          selectedIndex = targetDistance[(i+ 3)];
                      else selectedIndex = targetDistance[1];
                      break;
                   }
               }
           }
           else selectedIndex = targetDistance[1];
        }
            
        return selectedIndex == -1 ? null : (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(selectedIndex);
    }
	
    public GameSprite checkTarget(GameSprite target)
    {
    	GameSpriteEx ret = null;
        // Null, unselectable and hidden sprites are rejected before any type test.
        if (target == null || !(target.canSelect) || !(target.getShow()))
            return ret;

        ret = (GameSpriteEx)target;
        
        switch (ret.getType())
        {
            case Const.SPRITE_TYPE_PLAYER:
                if (!(GameRole.role.getMapId() == ret.getMapId()) ||
                    !(GameRole.role.getMapInstanceId() == ret.getMapInstanceId()))
                    ret = null;
                else if (ret.die && ret.canAttack)
                    ret = null;
                break;
            case Const.SPRITE_TYPE_NPC:
                if (ret.faction == 0 || ret.die)
                    ret = null;
                break;
            case Const.SPRITE_TYPE_GATGER_UNIT:
                short[] questIds = ((GameGather)ret).questIds;

                if (questIds == null)
                    ret = null;
                else
                {
                    // Quest ids end at the first -1 or at the array's end. The first quest found
                    // with a state other than 0 or 2 accepts the target at once. A missing quest
                    // or a state of 0 or 2 rejects it unless a later id accepts. An empty list, or
                    // one starting with -1, leaves the target accepted.
                    for (int i = 0; i < questIds.length && questIds[i] != -1; ++i)
                    {
                        Quest quest = Quest.findQuest(questIds[i],false);
                        if (quest == null)
                            ret = null;
                        else if (quest.state == 0)
                            ret = null;
                        else if (quest.state != 2)
                            return (GameSpriteEx)target;
                        else
                            ret = null;
                    }
                }
                break;
            case Const.SPRITE_TYPE_PET:
                if (!(GameRole.role.getMapId() == ret.getMapId()) ||
                    !(GameRole.role.getMapInstanceId() == ret.getMapInstanceId()))
                    ret = null;
                break;
            // Other sprite types pass with only the checks at the top.
            default:
                break;
        }

        return ret;
    }
}
