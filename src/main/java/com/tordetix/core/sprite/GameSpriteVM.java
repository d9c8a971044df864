/*
 * Static helpers a script VM calls to act on one GameSprite, passed as the first argument: showing
 * and checking animations, starting attached or standalone AnimatePlayers, setting directions,
 * chase targets, status flags and forced waypoint lists. No method keeps state of its own; each
 * writes the sprite's public fields or calls its methods. Attached players go into the sprite's
 * own animates vector, while standalone ones go into the shared GameSeparateAnimate.animates table
 * under the player's key. Both chase helpers clear the sprite's current chase first and start a
 * new one only when GameView.inst exists.
 */
package com.tordetix.core.sprite;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateCallback;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameSpriteManager;

// 为脚本vm服务的Sprite更新逻辑.
public class GameSpriteVM {
    public static void setAnimateShow(GameSprite sprite, String animateName, boolean _show) {
        if (_show) {
            sprite.showAnimate(animateName);
        } else {
            sprite.hideAnimate(animateName);
        }
    }

    /**
     * A null or empty list gives true. Otherwise the loop stops at the first name the sprite
     * lacks, so {"a","b"} with only "a" present returns false at "b".
     */
    public static boolean animateReady(GameSprite sprite, String[] _animateList) {
        boolean result = true;
        for (int i = 0; (_animateList != null) && (i < _animateList.length); i++) {
            if (!sprite.hasAnimate(_animateList[i])) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static int[] getPos(GameSprite sprite) {
        // A new two-element array {x, y} is built on each call, so writing to it never moves the
        // sprite.
        int[] info = new int[2];
        info[0] = sprite.getX();
        info[1] = sprite.getY();
        return info;
    }
    
    // 播放一个附着在Sprite上的动画.
	public static int playAttachAnimate (GameSprite sprite, AnimatePlayer _animatePlayer, int _anchor, int _order) {		
		_animatePlayer.setAnchor(_anchor);
		_animatePlayer.setOrder(_order);
		_animatePlayer.setShown(true);
		// Anchor, order and the shown flag are set before the player enters the sprite's vector;
		// the value returned is the player's own key.
		sprite.animates.addElement(_animatePlayer);
		return _animatePlayer.getKey();
	}
	
	// 播放一个动画数据.
	public static int playStandalone(AnimatePlayer _animatePlayer, int x, int y, int playtype, int tick, boolean check) {
		_animatePlayer.setShown(true);
		_animatePlayer.setOffset(x, y);
		_animatePlayer.setPlayType(playtype);
		_animatePlayer.setFilterTick(tick);
		_animatePlayer.setLastCheck(check);
		// The player is registered in the shared GameSeparateAnimate table rather than on a
		// sprite, which is why x and y are given as its offset.
		GameSeparateAnimate.animates.put(new Integer(_animatePlayer.getKey()), _animatePlayer);
		return _animatePlayer.getKey();
	}
	
	// 播放一个动画数据.
	public static int playStandalone2(AnimatePlayer _animatePlayer, int x, int y, int index, int playType, int callBackIndex, IAnimateCallback callBackParams, Object data) {
		_animatePlayer.setShown(true);
		_animatePlayer.setOffset(x, y);
		// Unlike playStandalone, this sets no play type, filter tick or last-check flag;
		// setAnimate takes the animation index and callback arguments instead.
		_animatePlayer.setAnimate(index, playType, callBackIndex, callBackParams, data);
		GameSeparateAnimate.animates.put(new Integer(_animatePlayer.getKey()), _animatePlayer);
		return _animatePlayer.getKey();
	}
	
	// 设置Waypoint专属动画.
	public static void setWaypointAnimate (GameSprite sprite, int _moveAnimate, int _stopAnimate, int _chaseMoveAnimate, int _chaseStopAnimate, int _pendingStopAnimate, int _chasePendingStopAnimate) {		
		// Only stores the six indices on the sprite; no animation is started here.
		sprite.moveAnimateIndex = _moveAnimate;
		sprite.stopAnimateIndex = _stopAnimate;
		sprite.chaseMoveAnimateIndex = _chaseMoveAnimate;
		sprite.chaseStopAnimateIndex = _chaseStopAnimate;
		sprite.pendingStopAnimateIndex = _pendingStopAnimate;
		sprite.chasePendingStopAnimateIndex = _chasePendingStopAnimate;
	} //setWaypointAnimate
	
	//==========================================================================
	// 给Sprite添加头顶图片与字符串.
	//--------------------------------------------------------------------------
	public static void addHeadString (GameSprite sprite, String _str, int _color, Object _image, int[] _imageIndex) {
		// A null image makes _imageIndex ignored. Any other object is cast to ImageSet, so a value
		// of another type throws ClassCastException.
		if (_image == null)
			sprite.addHeadString(_str, _color, null, null);
		else
			sprite.addHeadString(_str, _color, (ImageSet)_image, _imageIndex);
	} //addHeadString

	public static boolean vm_sprite_start_chase_position (GameSprite sprite, int _distanceAllow, int _targetX, int _targetY, int _speed, int[] _callbackPara, boolean _always)
	{
		boolean find = false;
		// The old chase is cleared even when GameView.inst is null; the method then returns false
		// without starting a new one.
		sprite.chase.clearChase();
		if (GameView.inst != null) {
			if (_speed < 0)
				_speed = sprite.getSpeed();		// 速度为负时使用Sprite自身速度
			// -1 is passed where startChaseSprite passes the target's instance id. The result of
			// startChase is returned unchanged.
			find = sprite.chase.startChase(sprite.getX(), sprite.getY(), _targetX, _targetY, _distanceAllow, _speed, -1, _callbackPara, _always);
			}
		return find;
	}
	
	//==========================================================================
	// 设置跟随某个Sprite移动.
	//--------------------------------------------------------------------------
	public static boolean startChaseSprite (GameSprite sprite, int _distanceAllow, int _speed, GameSprite _targetSprite, int[] _callbackPara, boolean _always) {
		boolean find = false;
		sprite.chase.clearChase();
		if (GameView.inst != null) {
			if (_speed < 0)
				_speed = sprite.getSpeed();
			// The target's position is read once here, and _targetSprite must not be null or this
			// throws NullPointerException.
			find = sprite.chase.startChase(sprite.getX(), sprite.getY(), _targetSprite.getX(), _targetSprite.getY(), _distanceAllow, _speed, _targetSprite.getInstanceId(), _callbackPara, _always);
			}
		return find;
	} //startChaseSprite

	public static void setDir(GameSprite sprite, int _dir) {
		// Movement direction and animation direction are both set to the same value.
		sprite.setDir(_dir);
		sprite.setAnimateDir(_dir);
	} //setDir

	//==========================================================================
	// 调整动画方向朝向目标Sprite
	//--------------------------------------------------------------------------
	public static void adjustAnimateDir (GameSprite sprite, int _targetInstanceId, boolean _setAnimate)
	{
		// 取得目标Sprite
		GameSprite target = GameSpriteManager.getSprite(_targetInstanceId);
		// An id with no matching sprite leaves the sprite unchanged.
		if (target != null)
		{
			// 计算出面向物体方向
			int newDir = MathUtil.calulateDir(sprite.getX(), sprite.getY(),target.getX(), target.getY(), sprite.dir4);
			if (newDir != sprite.getDir())
			{
				// A moving sprite keeps its movement direction and turns only its animation; a
				// sprite at rest also takes the new real direction.
				if (!sprite.getMove())
					sprite.setDir(newDir);
				// 以下几句只是设置动画调整到的方向，不影响实际运动方向
				sprite.setAnimateDir(newDir);
				if (_setAnimate)
					sprite.animateChanged();
			}
		}
	}

	//==========================================================================
	// 设置朝向
	//--------------------------------------------------------------------------
	public static void setAnimateDir (GameSprite sprite, int _animateDir) {
		// A negative value resets the animation to the movement direction, so -1 makes the sprite
		// face the way it travels.
		if (_animateDir < 0)
			sprite.setAnimateDir(sprite.getDir());
		else
			sprite.setAnimateDir(_animateDir);
	} //setAnimateDir

	//==========================================================================
	// 离开前一点
	//--------------------------------------------------------------------------
	public static void setLeavingPos (GameSprite sprite) {
		// Only the first call records a position; later calls keep it until leavingPosition is set
		// back to null.
		if (sprite.leavingPosition == null) {
			sprite.leavingPosition = new int[2];
			sprite.leavingPosition[0] = sprite.getX();
			sprite.leavingPosition[1] = sprite.getY();
			}
	} //setLeavingPos

	//==========================================================================
	// 检查当前状态
	//--------------------------------------------------------------------------
	public static boolean vm_sprite_test_status (GameSprite sprite, int _status) {
		// Each status is an Integer key mapped to itself, so the key's presence is the whole test.
		return sprite.status.get(new Integer(_status)) != null;
	} //vm_sprite_test_status
	
	//==========================================================================
	// 增加状态
	//--------------------------------------------------------------------------
	public static void vm_sprite_add_status (GameSprite sprite, int _status) {
		Integer tmp = new Integer(_status);
		// Adding the same status twice still leaves a single entry.
		sprite.status.put(tmp, tmp);
	} //vm_sprite_add_status
	
	//==========================================================================
	// 删除状态
	//--------------------------------------------------------------------------
	public static void vm_sprite_remove_status (GameSprite sprite, int _status) {
		sprite.status.remove(new Integer(_status));
	} //vm_sprite_remove_status

	//==========================================================================
	// 清除状态
	//--------------------------------------------------------------------------
	public static void vm_sprite_clear_status (GameSprite sprite) {
		sprite.status.clear();
	} //vm_sprite_clear_status

	public static void setForceWayPoint(GameSprite sprite, boolean _hasReturnPoint, int _forceSpeed, int _returnX, int _returnY, int[] _wayPointList) {
		sprite.chase.clearForceWayPoint();
		// The flat list is read as x,y pairs. A length of 5 gives two points and drops the last
		// value; a null list throws.
		for (int i = 0; i < _wayPointList.length >> 1; i++) {
			sprite.forceWayPointList.addElement(new int[] {_wayPointList[i << 1], _wayPointList[(i << 1) + 1]});
		}
		if (_hasReturnPoint) {
			// The return point is appended last, and clearForceWayPoint later reads the last
			// element as the place to put the sprite.
			sprite.forceWayPointList.addElement(new int[] {_returnX, _returnY});
		}
		sprite.forceWayPointSpeed = _forceSpeed;
		sprite.forceWayPointMode = true;
	}
	
	public static void clearForceWayPoint(GameSprite sprite) {
		// The sprite jumps to the last stored point before the list is cleared; with a return
		// point that is where it lands. An empty list leaves the position unchanged.
		if (sprite.forceWayPointList.size() > 0) {
			int[] returnPoint = (int[]) sprite.forceWayPointList.lastElement();
			sprite.setPosition(returnPoint[0], returnPoint[1]);
		}
		sprite.chase.clearForceWayPoint();
	}
} //GameSpriteVM
