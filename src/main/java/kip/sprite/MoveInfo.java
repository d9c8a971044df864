/*
 * Applies server sprite messages to the client's sprite table. create builds a new sprite of the
 * wire type from a segment, and update walks a 32-bit field mask, reading each flagged field in
 * bit order. move, remove and updateHPMP handle single changes. Lookups by instance id skip the
 * player's own sprite, GameRole.role. Coordinates arrive halved and are doubled whenever
 * GameConfig.scale is 1.0. Fields this class does not decode are handed to the sprite with the
 * segment still positioned on them, so those handlers and this class must read in the server's
 * byte order.
 */
package kip.sprite;

import com.tordetix.core.io.UASegment;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import kip.util.ConstEx;

public class MoveInfo
{
	/**
	 * Bit positions in the mask read by update. Bits with no case, such as MOVE_BUFF, MOVE_TITLE
	 * or MOVE_VEHICLE_INFO, are forwarded as GAME_COMMAND_MOVE_INFO, so the sprite's handler must
	 * consume that field's bytes.
	 */
	public static final int MOVE_STATE = 0;
	public static final int MOVE_BUFF = 1;
	public static final int MOVE_MAP = 2;
	public static final int MOVE_HORSE = 3;
	public static final int MOVE_OWNER = 4;
	public static final int MOVE_LEVEL = 5;
	public static final int MOVE_FACE = 6;
	public static final int MOVE_EQUIP = 7;
	public static final int MOVE_NAME = 8;
	public static final int MOVE_TITLE = 9;
	public static final int MOVE_TONGNAME = 10;
	public static final int MOVE_CREDIT = 11;
	public static final int MOVE_SPEED = 12;
	public static final int MOVE_FACTION = 13;
    public static final int MOVE_SHOW_NAME_STYLE = 14;
    /**移动目标*/
    public static final int MOVE_TARGET = 15;
    public static final int MOVE_FACE_CTN = 16;
    public static final int MOVE_POINT = 17;
	/**载具的信息*/
	public static final int MOVE_VEHICLE_INFO = 18;
    /**武器类型*/
    public static final int MOVE_WAPON_TYPE = 19;
    /**是否跟随攻击*/
    public static final int MOVE_ATTACK = 20;
    public static final int MOVE_STOP_DIST = 22;
    public static final int MOVE_IS_INBATTLE = 23;
    public static final int MOVE_ACTIVE_ATTACK = 24;
	
	
	/**
	 * Reads the instance id and type, then drops any existing sprite with that id, so a repeated
	 * create replaces rather than duplicates. The role is never replaced, and nothing past the
	 * type byte is read for it. A type with no case logs and returns after any old sprite with
	 * that id has already been destroyed.
	 */
	public static final void create(UASegment segment, boolean isjump)
	{
		int instanceId = segment.readInt();
		byte type = segment.readByte();
		GameSpriteEx sprite = (GameSpriteEx)GameSpriteManager.getSprite(instanceId);
		if (sprite != GameRole.role)
		{
			if (sprite != null)
			{
				// The old sprite is taken out of waitRemoveSprites before it is destroyed
				// immediately.
				GameSpriteManager.waitRemoveSprites.removeElement(sprite);
				GameSpriteManager.doDestorySprite(sprite);
			}
			short x = segment.readShort();
			short y = segment.readShort();
			// Wire coordinates are half-size at scale 1.0; e.g. 120,80 becomes 240,160.
			if(GameConfig.scale == 1.0f)
			{
				x<<=1;
				y<<=1;
			}
			// hp and mp arrive as unsigned bytes, so they range from 0 to 255.
			int hp = segment.readUnsignedByte();
			int mp = segment.readUnsignedByte();
			GameSpriteEx newSprite = null;
			// Each case reads its type-specific fields in wire order, before the shared mask
			// fields that update reads afterwards.
			switch (type)
			{
				case Const.SPRITE_TYPE_PLAYER:
					byte faction = segment.readByte();
					newSprite = new GameNetPlayer(instanceId);
                    newSprite.faction = faction;
                    
					break;
				case Const.SPRITE_TYPE_NPC:
						newSprite = new GameNpc(instanceId);
					
					((GameNpc)newSprite).questId = segment.readInt();
					((GameNpc)newSprite).conlliseDistance = segment.readShort();
					// A flag byte of 1 is followed by exactly four antiData bytes, and the NPC is
					// then registered with the map view as an anti block.
					if (segment.readByte() == 1)
					{
						((GameNpc)newSprite).antiData = new byte[4];
						for (int index = 0; index < ((GameNpc)newSprite).antiData.length; ++index)
						{
							((GameNpc)newSprite).antiData[index] = segment.readByte();
						}
						GameView.inst.registerAntiBlock(newSprite);
					}
					// The collision distance uses the same doubling as coordinates; e.g. 16
					// becomes 32.
					if (GameConfig.scale == 1.0F)
					{
						newSprite.conlliseDistance=newSprite.conlliseDistance<<1;
					}
				break;
				case Const.SPRITE_TYPE_GATGER_UNIT:
					newSprite = new GameGather(instanceId);
					((GameGather)newSprite).questIds = segment.readShorts();
					((GameGather)newSprite).gatherTime = segment.readInt();
					break;
				case Const.SPRITE_TYPE_PET:
					newSprite = new GamePet(instanceId);
					break;
				case Const.SPRITE_TYPE_EXIT:
	                byte exitType = segment.readByte();
	                newSprite = new GameExit(instanceId);
	                ((GameExit)newSprite).setExitType(exitType);
					break;
				default:
					System.out.println("没有找到要创建的Sprite类型：" + type);
					return;
			}
			// The real and drawn positions both start at the spawn point.
			newSprite.realX = x;
			newSprite.realY = y;
			newSprite.setPosition(x, y);
			newSprite.hp = hp;
			newSprite.mp = mp;
			// The create handler receives the segment before update reads the mask, so it sees the
			// stream positioned at the mask.
			newSprite.sendCommand(Const.GAME_COMMAND_CREATE_SPRITE, segment);
			//fire events
			try {
				update(segment, newSprite, true, isjump );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When a sprite is given, it is updated directly. With null, it is looked up by instanceId,
	 * and the role or an unknown id is skipped. Either way the sprite is notified through
	 * GAME_COMMAND_MOVE_INFO_HPMP with no payload.
	 */
	public static final void updateHPMP(	GameSpriteEx sprite,
											int instanceId,
											int hp,
											int mp)
	{
		if (sprite == null)
		{
			sprite= (GameSpriteEx)GameSpriteManager.getSprite(instanceId);
			if (sprite==GameRole.role || sprite == null)
			{
				return;
			}
		}

		sprite.hp = hp;
		sprite.mp = mp;
		sprite.sendCommand(ConstEx.GAME_COMMAND_MOVE_INFO_HPMP, null);
	}
	
	/**
	 * Reads the instance id, then the mask fields. For the role or an unknown id, nothing past the
	 * id is read.
	 */
	public static final void update(UASegment segment)
	{
		int instanceId = segment.readInt();
		GameSpriteEx sprite = (GameSpriteEx)GameSpriteManager.getSprite(instanceId);
		if (sprite != GameRole.role && sprite != null)
		{
			update(segment, sprite, false, false);
		}
	}
	
	/**
	 * Fields follow the mask in ascending bit order, regardless of switch order. For example, mask
	 * 0x00009001 reads state (bit 0), then speed (bit 12), then target (bit 15). Each case must
	 * consume exactly its field's bytes, or every later field is misread. The method ends with
	 * CREATE_SPRITE_OK on create or MOVE_INFO_CHANGE otherwise, and both carry the mask.
	 */
	public static final void update(UASegment segment,
										GameSpriteEx sprite, 
										boolean isCreate, 
										boolean isjump)
	{
		int mask = segment.readInt();
		for (int i = 0; i < 32; i++)
		{
			if (((mask >> i) & 1) != 0)
			{
				switch (i)
				{
					case MOVE_TARGET:
						// Any follower link and chase are dropped first, so an unknown target id
						// leaves the sprite with no target.
						if(sprite.followOwner != null )
						{
							sprite.followOwner.removeFollower(sprite);
						}
						int spInstanceId = segment.readInt();
						
						sprite.chase.clearChase();
						GameSprite target = GameSpriteManager.getSprite(spInstanceId);
						if(target != null)
						{	
							// Pets attach as followers of the target, while other sprites chase it
							// and stop at chaseStopDist.
							if(sprite instanceof GamePet)
							{
								target.addFollower(sprite);
							}
							else
							{
								sprite.chase.startChase( sprite.getX(), sprite.getY() , target.getX(), target.getY(), sprite.chaseStopDist, sprite.getSpeed(), target.getInstanceId(), null, true);
							}
						}
						break;
					case MOVE_STATE:
						sprite.state = segment.readInt();
                        sprite.sendCommand(Const.GAME_COMMAND_STATE_CHANGE, new Integer(sprite.state));
						break;
						
					case MOVE_MAP:
						short mapId = segment.readShort();
						int mapInstancId= segment.readInt();
						sprite.setMapId(mapId);
						sprite.setMapInstanceId(mapInstancId);
						// On create the show flag is left alone; on a later map change the sprite
						// is shown again.
						if (!isCreate)
						{
							sprite.setShow(true);
						}
						break;
						
					case MOVE_ATTACK:
						sprite.attackFollow = segment.readByte();
						break;
						
					case MOVE_STOP_DIST:
						sprite.chaseStopDist = segment.readShort();
						// The stop distance is also written into the current chase. Bit 22 is read
						// after bit 15, so a target and stop distance sent together start the
						// chase with the old distance and then update it.
						sprite.chase.chaseDistanceAllow = sprite.chaseStopDist;
						break;
						
					case MOVE_IS_INBATTLE:
						// Any value other than 1 clears the battle flag.
						byte flag = segment.readByte();
						if(flag == 1)
						{
							//进入战斗状态
							sprite.setIsInBattle(true);
						}
						else
						{
							sprite.setIsInBattle(false);
						}
						break;

					case MOVE_HORSE:
						byte horse = segment.readByte();
						if (horse == 1)
						{
							//上马
							int horseANIMID = segment.readShort() & 0x0000FFFF;
							String horseEPName = horseANIMID+".ep";
							String horsePartName = "" + (horseANIMID & 0x1F);
							sprite.state |= 2;

							int manANIMID = segment.readShort() & 0x0000FFFF;
							String manEPName = manANIMID+".ep";
							String manPartName = "" + (manANIMID & 0x1F);
							
							sprite.equip(horsePartName,horseEPName);
							sprite.equip(manPartName,manEPName);
						}
						else
						{
							//下马
							sprite.unequip("" + segment.readByte());
							sprite.unequip("" + segment.readByte());
							sprite.state &= ~2;
							sprite.processAction(sprite.getDir(), sprite.getMove(), true);
						}
						break;
					case MOVE_OWNER:
						// The owner id is only present for pets; for other sprite types this bit
						// reads nothing.
						if(sprite.getType() == Const.SPRITE_TYPE_PET)
						{
							int ownerInstanceId = segment.readInt();
							// A pet takes its owner's current speed, and an owner not yet known
							// leaves the pet unattached.
							GameSpriteEx ownerSprite = (GameSpriteEx)GameSpriteManager.getSprite(ownerInstanceId);
							if(ownerSprite != null)
							{
								ownerSprite.addFollower((GamePet)sprite);
								ownerSprite.setPet((GamePet)sprite);
								sprite.setSpeed(ownerSprite.getSpeed());
							}
						}
					break;
                    case MOVE_LEVEL:
						sprite.level = segment.readShort();
                    break;
                    
					case MOVE_FACE:
						// The body animation id is read as a signed short, unlike the mount ids.
						int animId = segment.readShort();
						sprite.requestAnimate("body", animId + ".ak");
						sprite.sendCommand(ConstEx.GAME_COMMAND_SPRITE_AK, new Integer(animId));
						break;
						
					case MOVE_FACE_CTN:
						int ctn = segment.readInt();
						sprite.requestAnimate("body", ctn + ".ctn");
						break;
						
					case MOVE_EQUIP:
						short partMask = segment.readShort();
						// Each set bit of partMask is followed by one EP code, and the code's own
						// low five bits name the part, not j. Clear bits 0 to 9 unequip part j,
						// and clear bits 10 to 15 change nothing. E.g. partMask 0x0005 reads two
						// codes and unequips parts 1 and 3 to 9.
						for (int j = 0; j < 16; j++ )
						{
							if ((1<<j & partMask) == (1<<j))
							{
								short EPCODE = segment.readShort();
								String EPName = EPCODE+".ep";
								String partName = "" + (EPCODE & 0x1F);
								sprite.equip(partName,EPName);
							}
							else if (j <= 9)
							{	
								sprite.unequip("" + j);
							}
						}
						break;
					case MOVE_NAME:
						sprite.setName(segment.readString());
						break;
				
					case MOVE_SPEED:
						sprite.setSpeed(segment.readShort());
						break;
					case MOVE_FACTION:
						sprite.faction = segment.readByte();
						break;
                    case MOVE_SHOW_NAME_STYLE:
                        byte style = segment.readByte();
                        sprite.showHeadingStyle = style;
                        // Only style 2 turns the head string on here; other styles leave it as it
                        // was.
                        if(style ==2)
                        {
                            sprite.setHeadStringShow(true);
                        }
                        break;
						
                    case MOVE_WAPON_TYPE:
                        sprite.weaponType = segment.readByte();
                        break;
						
					case MOVE_POINT:
						// A path point is queued at the sprite's current speed instead of placing
						// the sprite, and its coordinates are doubled at scale 1.0 as elsewhere.
						int nextX = segment.readShort();
						int nextY = segment.readShort();
						if (GameConfig.scale == 1.0F)
						{
							nextX=nextX<<1;
							nextY=nextY<<1;
						}
						sprite.addWayPoint(nextX,nextY, false, 0, 0, sprite.getSpeed(), -1);
						break;
						
					default:
						sprite.sendCommand(ConstEx.GAME_COMMAND_MOVE_INFO, new Object[]{new Integer(i), segment});
						break;
					}
			}
		}
		if (isCreate)
		{
			sprite.sendCommand(Const.GAME_COMMAND_CREATE_SPRITE_OK, new Integer(mask));
		}
		else
		{
			sprite.sendCommand(ConstEx.GAME_COMMAND_MOVE_INFO_CHANGE, new Integer(mask));
		}
	}
	
	/**
	 *移动到一个位置
	 */
	public static final void move(	int instanceId,
									short x,
									short y,
									boolean force,
									boolean isjump)
	{
		// Records the server position in realX/realY. If this is the followed sprite, it also goes
		// into RoleControl.followX/followY, which cycle uses once the sprite is gone. With force,
		// the sprite jumps via GAME_COMMAND_SPRITE_JUMP_MOVE or snaps into place; otherwise it
		// walks there as a waypoint at its own speed.
		GameSpriteEx sprite = (GameSpriteEx)GameSpriteManager.getSprite(instanceId);
		if (sprite != GameRole.role && sprite != null)
		{
			if(GameConfig.scale == 1.0f)
			{
				x<<=1;
				y<<=1;
			}
			sprite.realX = x;
			sprite.realY = y;
			if(RoleControl.followId == sprite.getInstanceId())
			{
				RoleControl.followX = x;
				RoleControl.followY = y;
			}
			if (force)
			{
				if (isjump)
				{
					Object[] data = new Object[]{sprite, new Integer(x), new Integer(y)};
					sprite.sendCommand(ConstEx.GAME_COMMAND_SPRITE_JUMP_MOVE, data);
				}
				else
				{
					sprite.setPosition(x, y);
				}
			}
			else {
				sprite.addWayPoint(x,y, false, 0, 0, sprite.getSpeed(), -1);
			}
		}
	}
	
	/**
	 *删除数据
	 */
	public static final void remove (	int instanceId, 
										boolean isjump)
	{
		// A jump removal only notifies the sprite with 1. A normal removal notifies it with 0 and
		// also queues it for destruction.
		GameSpriteEx sprite = (GameSpriteEx)GameSpriteManager.getSprite(instanceId);
		if (sprite != GameRole.role && sprite != null)
		{
			if (isjump)
			{
				sprite.sendCommand(ConstEx.GAME_COMMAND_REMOVE_SPRITE, new Integer(1));
	            
			}
			else
			{
				sprite.sendCommand(ConstEx.GAME_COMMAND_REMOVE_SPRITE, new Integer(0));
				GameSpriteManager.requestDestorySprite(sprite);
			}
		}
	}

}
