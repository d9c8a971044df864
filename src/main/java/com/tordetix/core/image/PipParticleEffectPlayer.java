/*
 * Plays one generated particle list frame by frame on top of AnimatePlayer. cycle advances the
 * frame counter at the game tick rate and moves particles whose start frame has come into an
 * active list. It also drops particles whose path has run out and fires callbacks or loops at the
 * end. draw places each active particle at its path point for the current frame. The list must be
 * sorted by start time, as the set's generator makes it.
 */
package com.tordetix.core.image;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateCallback;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.util.Const;
import com.tordetix.core.world.GameConfig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PipParticleEffectPlayer extends AnimatePlayer {

	private static int ratio = 1;
	private Vector particles;
	private Vector activeParticles = null;
	private int startTick;
	private int stopTick;
	private int particlePointer;
	private int totalFrame;
	public int clientID = 0;
	public PipParticleEffectSet parent = null;

	public int getTotalFrame() {
		return totalFrame;
	}

	public PipParticleEffectPlayer(PipParticleEffectSet _parent,
			Vector _particles, int st, int et) {
		super("ppePlayer");
		parent = _parent;
		particles = _particles;
		frame = -1;
		startTick = st;
		// Starting one frame early makes the first advance land on startTick; with -1 the first
		// advance lands on frame 0.
		if (startTick != -1)
			frame = startTick - 1;
		stopTick = et;
		particlePointer = 0;
		activeParticles = new Vector();

		// totalFrame is the last frame any particle exists. For starts 0 and 5 with paths of 10
		// and 8 points it is max(10, 13) = 13.
		for (int i = 0; i < particles.size(); i++) {
			PipParticleEffectSet.PipParticle p = (PipParticleEffectSet.PipParticle) particles
					.elementAt(i);
			if (p.startTime + p.path.length > totalFrame)
				totalFrame = p.startTime + p.path.length;
		}
	}

	public void cycle() {
		// The frame advances once every frame2cycle game ticks, e.g. on ticks 2, 5, 8 for a value
		// of 3.
		if (GameConfig.frame2cycle > 0)
			if (GameMain.tick % GameConfig.frame2cycle == GameConfig.frame2cycle - 1)
				frame++;
		int length = getTotalFrame();
		// With saveTick set, the callback replaces the end handling. Without lastCheckTick it
		// fires once when exactly saveTick frames remain; with it, it fires on each cycle while at
		// most that many remain.
		if ((saveTick > 0) && (lastCheckTick == false)
				&& (length - frame == saveTick)) {
			callBack(this.callBackIndex, this.callBackParams, this.data);
		} else if ((saveTick > 0) && (lastCheckTick == true)
				&& (length - frame <= saveTick)) {
			callBack(this.callBackIndex, this.callBackParams, this.data);
		} else if (frame >= length) {
			// Type 0 loops to frame 0 and plays its particles again. Types 1 and 2 hold at the last
			// frame.
			switch (this.playType) {
			case Const.ANIMATE_PLAY_TYPE_ALWAYS:
				frame = 0;
				particlePointer = 0;
				activeParticles.removeAllElements();
				break;
			case Const.ANIMATE_PLAY_TYPE_ONCE:
			case Const.ANIMATE_PLAY_TYPE_HOLD:
				frame--;
				break;
			default:
				break;
			}

			if ((this.callBackIndex > 0) && (!this.playedOnce)) {
				this.playedOnce = true;
				callBack(this.callBackIndex, this.callBackParams, this.data);
			} else
				this.playedOnce = true;
		}

		// Sorted start times let the pointer only move forward, stopping at the first particle not
		// yet due.
		while (particlePointer < particles.size()) {
			PipParticleEffectSet.PipParticle tmp = (PipParticleEffectSet.PipParticle) particles
					.elementAt(particlePointer);
			if (tmp.startTime > frame)
				break;
			activeParticles.addElement(tmp);
			particlePointer++;
		}

		for (int i = 0; i < activeParticles.size(); i++) {
			int time = frame
					- ((PipParticleEffectSet.PipParticle) activeParticles
							.elementAt(i)).startTime;
			if (time < ((PipParticleEffectSet.PipParticle) activeParticles
					.elementAt(i)).path.length)
				continue;
			// Step back so the element shifted into slot i is checked too.
			activeParticles.removeElementAt(i);
			i--;
		}

		// Past stopTick nothing more spawns, so playEnd turns true.
		if ((stopTick != -1) && (frame >= stopTick)) {
			activeParticles.removeAllElements();
			particlePointer = particles.size();
		}
	}

	/**
	 * 特效是否已经播放完毕
	 * 
	 * @return 所有粒子均已生成且已消失时返回true，否则返回false
	 */
	public boolean playEnd() {
		return particlePointer >= particles.size()
				&& activeParticles.size() == 0;
	}

	/**
	 * 动画设置
	 */
	public void setAnimate(int _index, int _playType, int _callBackIndex,
			IAnimateCallback _callBackParams, Object _data, int _tick) {
		// The same index with a negative callback index keeps the current frame. Otherwise the
		// player restarts, and an out-of-range index wraps over the particle count: -1 goes to the
		// last and one past the end goes to 0.
		if ((_index != index) || (_callBackIndex >= 0)) {
			if (_index < 0)
				_index = particles.size() - 1;
			else if (_index >= particles.size())
				_index = 0;
			index = _index;
			frame = -1;
			particlePointer = 0;
			activeParticles.removeAllElements();
		}
		playedOnce = false;
		saveTick = _tick;
		playType = _playType;
		callBackIndex = _callBackIndex;
		callBackParams = _callBackParams;
		data = _data;
	}

	/**
	 * 绘图
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public void draw(Graphics g, int x, int y) {
		int size = activeParticles.size();
		for (int i = 0; i < size; i++) {
			PipParticleEffectSet.PipParticle tmpPpc = (PipParticleEffectSet.PipParticle) activeParticles
					.elementAt(i);
			int time = (frame - tmpPpc.startTime);
			int drawx = tmpPpc.path[time][0] * ratio + x + offx;
			int drawy = tmpPpc.path[time][1] * ratio + y + offy;
			if (parent.sourceAnimate != null) {
				// The animate frame wraps by its length: time 7 on a 3-frame animate draws frame
				// 1.
				time %= parent.sourceAnimate.getAnimateLength(tmpPpc.particleID);
				parent.sourceAnimate.drawAnimateFrame(g, tmpPpc.particleID,
						time, drawx, drawy);
			}
		}
	}
}
