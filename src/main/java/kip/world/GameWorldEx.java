/*
 * Adds name-keyed sound effects played through an Android SoundPool, a switch for the world script
 * VM, and overrides for what happens after a map loads and when a sprite may be removed. On first
 * use, a sound's file is taken from packaged resources into the base directory, loaded into the
 * pool and recorded by name in soundPoolHash. Play, volume and unload calls look the name up
 * there. Creating a GameWorldEx replaces the static pool and empties the map.
 */
package kip.world;

import android.media.AudioManager;
import android.media.SoundPool;

import com.tordetix.android.GameActivity;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.world.GameWorld;
import com.tordetix.core.world.Quest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import kip.sprite.GameNetPlayer;
import kip.sprite.GameRole;
import kip.sprite.RoleControl;
import kip.util.ConstEx;

public class GameWorldEx extends GameWorld{

    /**
     * Created in the constructor, and each new GameWorldEx releases it and makes a new one, whose
     * sound ids soundPoolHash then starts over. All sound methods need it created first.
     */
    private static SoundPool soundPool;

    /**
     * Maps each effect name to the id that SoundPool.load returned. Because it is static, it
     * outlives any one world until the next constructor clears it.
     */
    public static HashMap<String, Integer> soundPoolHash = new HashMap<String, Integer>();

    public GamePanel gamePanel = new GamePanel();
    
    /**
     * 创建音效
     *
     * @param name String
     */
    public void createSoundEffect(String name) {
        // Each name is loaded once; a repeated call keeps the first sound id. A name whose file is
        // missing loads nothing.
        if (!soundPoolHash.containsKey(name)) {
            // If the file can't be obtained, the name stays unmapped, so a later call tries again.
            File file = getFile(name);
            if (file != null) {
                int soundID = soundPool.load(file.getPath(), 1);
                soundPoolHash.put(name, soundID);
            }
        }
    }
    
    public File getFile(String fileName){
    	// An existing file is returned as it is; otherwise its bytes come from findResource.
    	File temp = new File(GameActivity.baseDir, fileName);
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        if(!temp.exists()){
	        try {
	            // An empty file is created in the base directory, and the bytes are written
	            // through openFileOutput under the same name. If either step fails, the created
	            // file is deleted and null is returned.
	            temp.createNewFile();
	
	            out = MIDlet.DEFAULT_ACTIVITY.openFileOutput(fileName, 0);
	            bos = new BufferedOutputStream(out);
	            byte buf[] = GameActivity.DEFAULT_ACTIVITY.findResource(fileName);
	            if (buf != null) {
	                int numread = buf.length;
	                bos.write(buf, 0, numread);
	                bos.flush();
	            } else {
	                // There is no packaged resource with this name, so null tells the caller
	                // nothing can be loaded.
	                temp.delete();
	                return null;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            temp.delete();
	            return null;
	        } finally {
	            try {
	            	
	                if(bos!=null){
	                	bos.close();
	                }
	                if(out!=null){
	                	out.close();
	                }
	            } catch (Exception e2) {
	            	e2.printStackTrace();	
	            }
	        }
        }
        return temp;
    }

    /**
     * 删除声效
     *
     * @param name String
     * @return boolean
     */
    public static boolean unLoadSoundEffect(String name) {
        if (soundPoolHash.containsKey(name)) {
            int soundID = Integer.parseInt(String.valueOf(soundPoolHash.get(name)));
            // The name is dropped from the map even if unload then reports false.
            soundPoolHash.remove(name);
            return soundPool.unload(soundID);
        } else {
            return false;
        }
    }

    public static HashMap<String, Integer> getSoundPoolHash() {
        return soundPoolHash;
    }

    public int playSoundEffect(String name, int volume) {
        int id = -1;
        if (soundPoolHash != null && soundPoolHash.containsKey(name)) {
            // Volume is a percentage: 50 gives 0.5 for both the left and right channels.
            float vol = (float) volume / 100;
            int soundID = Integer.parseInt(String.valueOf(soundPoolHash.
                    get(name)));
            // Plays at priority 0, with no loop, at normal rate. Callers adjust the sound through
            // the returned stream id, which is -1 when the name isn't loaded.
            id = soundPool.play(soundID, vol, vol, 0, 0, 1);
        }
        return id;
    }
    
    public void setSoundEffectVolume(String effectName, int volume) {
        // Setting the volume starts the effect, then applies the same level to the stream that
        // this call returned.
        int soundID = playSoundEffect(effectName, volume);
        soundPool.setVolume(soundID, volume / 100f, volume / 100f);
    }

    public GameWorldEx() {
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to 20 sounds can play at once on the notification stream.
        soundPool = new SoundPool(20, AudioManager.STREAM_NOTIFICATION, 5);
        soundPoolHash.clear();
    }

    public void setGtl(boolean value) {
        if (value) {
            // The script VM named game_world is shared with Quest; passing false detaches it from
            // both.
            gameWorldGtl = GTLManager.getVMGame("game_world");
            Quest.setGameWorldVM(gameWorldGtl.gtvm);
        } else {
            gameWorldGtl = null;
            Quest.setGameWorldVM(null);
        }
    }

    @Override
    public void init() {
    }
    
    /** 地图加载完成时执行 */
	@Override
	public void loadMapFinished() {
		GameRole gameRole = GameRole.role;
		if(gameRole != null) {
			RoleControl.instance.clearTarget();
			gameRole.chase.clearChase();
			gameRole.setMapId(currentMap.id);
			gameRole.setMapInstanceId(playerNextMapInstanceId);
			RoleControl.instance.clearTarget();
			// A next x of 0 keeps the role where it is; any other value moves it to the stored
			// next position.
			if(GameMIDlet.inst.getWorld().playerNextX!=0) {
				 GameMIDlet.inst.getRole().setPosition(GameMIDlet.inst.getWorld().playerNextX, GameMIDlet.inst.getWorld().playerNextY);
			}
			// The follow point is taken after any move, so it matches the role's position on the
			// new map.
			RoleControl.followX = RoleControl.instance.sprite.getX();
			RoleControl.followY = RoleControl.instance.sprite.getY();
			
			// Path finding is requested with the new map's id.
			sendCommand(ConstEx.GAME_COMMAND_SPRITE_FIND_PATH, new Integer(currentMap.id));
		}

	}
	
	/** 判断当前精灵是否能被删除 */
	@Override
	public boolean spriteCanRemove(GameSprite sprite) {
		int type = sprite.getType();
		// For player sprites, a network player marked keep is hidden and kept. A network player
		// without keep is removed by the final return, and any other player type is removed here.
		if(type == Const.SPRITE_TYPE_PLAYER) {
			if(sprite instanceof GameNetPlayer) {
				if(((GameNetPlayer)sprite).keep) {
					// 需保留的玩家只隐藏，不删除
					sprite.setOutView(true);
					sprite.setShow(false);
					return false;
				}
			}else{
				return true;
			}
		}else if(type == Const.SPRITE_TYPE_ROLE) {
			// The controlled role is never removed.
			return false;
		}
		return true;
	}
	

	/** 设置地图NPC动画显示 */
	public void vm_world_show_scene_animate(boolean value) {
		// 同时将地图相关则状态重置
		GameView.showMapNpcAnimate = value;
		// Without a view, only the flag changes. With a view, the background is also flagged to be
		// drawn fresh again.
		if(gameView!=null) {
			// 则重新绘制背景
			gameView.mapData.isFirstBgImage = true;
		}
	}
	
}
