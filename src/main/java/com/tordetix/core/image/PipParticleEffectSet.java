/*
 * Parses a particle effect file into effects made of particle sets, and turns an effect into a
 * player with a freshly randomized particle list. The constructor reads a short header, the name
 * of an animate requested from AnimateCache, and then the effects. animateReady later stores that
 * animate and marks the set ready; players wait for this before advancing. getPlayer and
 * releaseResource count users, so the manager can release the animate when the last player stops.
 */
package com.tordetix.core.image;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.IAnimateOwner;
import com.tordetix.core.image.path.FirePath;
import com.tordetix.core.image.path.Helix2Path;
import com.tordetix.core.image.path.HelixPath;
import com.tordetix.core.image.path.LinePath;
import com.tordetix.core.image.path.ParabolaPath;
import com.tordetix.core.image.path.PipParticlePath;
import com.tordetix.core.image.path.SinusoidPath;
import com.tordetix.core.image.path.StayPath;
import com.tordetix.core.util.Random;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class PipParticleEffectSet implements IAnimateOwner {
	protected String animateFileName;
	protected PipAnimateSet sourceAnimate;
	protected String pecName;// 特效名
	protected Vector effects;// 特效列表
	protected byte version = 0;// 特效模板的版本
	private byte effectsCount = 0;
	private boolean isReady = false;// 特效模板是否加载完毕
	public int userCount = 0;// 特效模板的用户计数

	public boolean isReady() {
		return isReady;
	}

	public byte getVersion() {
		return version;
	}

	public int getEffectCount() {
		return effects.size();
	}

	public PipParticleEffect getEffect(int index) {
		return (PipParticleEffect) effects.elementAt(index);
	}

	public int getEffectIndex(PipParticleEffect pa) {
		return effects.indexOf(pa);
	}

	/**
	 * A parse error is printed and swallowed, leaving whatever effects were read before it.
	 */
	public PipParticleEffectSet(String _pecName, byte[] data) {
		effects = new Vector();
		pecName = _pecName;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(data));
			load(dis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Byte layout: three skipped header bytes, a version byte, a UTF animate name, an effect count
	 * byte, then each effect in order.
	 */
	public void load(DataInputStream dis) throws Exception {
		// 跳过3字节的文件头
		byte[] tmpArea = new byte[3];
		dis.readFully(tmpArea, 0, 3);
		version = dis.readByte();

		animateFileName = dis.readUTF();
		// sourceAnimate stays null until animateReady is called, and draw skips particles until
		// then.
		AnimateCache.requestAnimate(this, animateFileName);
		effectsCount = dis.readByte();

		for (int i = 0; i < effectsCount; i++) {
			PipParticleEffect tmp = new PipParticleEffect();
			tmp.load(dis);
			effects.addElement(tmp);
		}
	}

	/**
	 * Matches by suffix, so a qualified class name selects the same path type. A name that matches
	 * none of them yields null.
	 */
	private PipParticlePath getPipParticlePath(String simpleName) {
		return simpleName.endsWith("FirePath") ? new FirePath()
				: (simpleName.endsWith("Helix2Path") ? new Helix2Path()
						: (simpleName.endsWith("HelixPath") ? new HelixPath()
								: (simpleName.endsWith("LinePath") ? new LinePath()
										: (simpleName.endsWith("ParabolaPath") ? new ParabolaPath()
												: (simpleName.endsWith("SinusoidPath") ? new SinusoidPath()
														: (simpleName.endsWith("StayPath") ? new StayPath()
																: null))))));
	}

	public class PipParticle {
		public int startTime;
		public int particleID;
		public int[][] path;

		public int compareTo(PipParticle o) {
			return startTime < o.startTime ? -1
					: (startTime == o.startTime ? 0 : 1);
		}
	}

	public class PipParticleSet {
		public int startTime;// 起始位置，帧单位
		public int generateCount;// 每套粒子生成个数
		public int generateCountRange;// 生成个数波动的范围，+-这个数
		public int generateInterval;// 每套生成的间隔
		public int generateTimes;// 粒子生成的套数
		public int x;// X的偏移位置
		public int y;// Y的偏移位置
		public int xrange;// X偏移波动的范围，+-这个数
		public int yrange;// Y偏移波动的范围，+-这个数
		public int particleID;// 使用的粒子ID
		public int liveTime;// 粒子存在时间
		public int liveTimeRange;// 存在时间波动范围
		public String title;
		public PipParticlePath path;

		public void load(DataInputStream dis) throws Exception {
			startTime = dis.readShort();
			generateCount = dis.readShort();
			generateCountRange = dis.readShort();
			generateInterval = dis.readShort();
			generateTimes = dis.readShort();
			x = dis.readShort();
			y = dis.readShort();
			xrange = dis.readShort();
			yrange = dis.readShort();
			particleID = dis.readShort();
			liveTime = dis.readShort();
			liveTimeRange = dis.readShort();
			generateCount = dis.readShort();
			String simpleName = dis.readUTF();
			path = getPipParticlePath(simpleName);
			// The path parameters follow as a count byte and that many ints, handed to setParam by
			// position.
			int pathCnt = dis.readByte();
			for (int i = 0; i < pathCnt; i++) {
				path.setParam(i, dis.readInt());
			}
		}
	}

	public class PipParticleEffect {
		public String title;

		public Vector particleSets;

		public int startTick;

		public int stopTick;

		public PipParticleEffect() {
			// With -1 for both ticks the player starts at frame 0 and never cuts particles off
			// early.
			startTick = -1;
			stopTick = -1;
			particleSets = new Vector();
		}

		public void load(DataInputStream dis) throws Exception {
			startTick = dis.readShort();
			stopTick = dis.readShort();
			int particlSetSize = dis.readByte();
			for (int i = 0; i < particlSetSize; i++) {
				PipParticleSet tmp = new PipParticleSet();
				tmp.load(dis);
				particleSets.addElement(tmp);
			}
		}

		/**
		 * Each call uses a new Random, so two players of one effect get different particles.
		 * visible, when given, is indexed by particle set.
		 */
		public Vector generateParticles(boolean[] visible) {
			Vector list = new Vector();
			Random rand = new Random();
			for (int k = 0; k < particleSets.size(); k++) {
				PipParticleSet pset = (PipParticleSet) particleSets
						.elementAt(k);
				if (visible != null && visible[k] == false) {
					break;
				}
				// Wave i starts at startTime + generateInterval * i: start 10, interval 4 and 3
				// waves give 10, 14 and 18.
				for (int i = 0; i < pset.generateTimes; i++) {
					int gcount = pset.generateCount;
					// Count, offset and live time each get the same jitter: a draw over twice the
					// range, minus the range, so it lands around the base. A range of 0 or less
					// keeps the base.
					if (pset.generateCountRange > 0)
						gcount += rand.nextInt(pset.generateCountRange * 2)
								- pset.generateCountRange;
					for (int j = 0; j < gcount; j++) {
						PipParticle pp = new PipParticle();
						pp.startTime = (pset.startTime + pset.generateInterval
								* i);
						pp.particleID = pset.particleID;
						int xx = pset.x;
						if (pset.xrange > 0)
							xx += rand.nextInt(pset.xrange * 2) - pset.xrange;
						int yy = pset.y;
						if (pset.yrange > 0)
							yy += rand.nextInt(pset.yrange * 2) - pset.yrange;
						int liveTime = pset.liveTime;
						if (pset.liveTimeRange > 0)
							liveTime += rand.nextInt(pset.liveTimeRange * 2)
									- pset.liveTimeRange;
						// The path object turns the jittered point and live time into the
						// per-frame coordinate table the player indexes by frame minus start.
						pp.path = pset.path.makePath(xx, yy, liveTime, rand);
						list.addElement(pp);
					}
				}
			}
			// 按起始时间排序
			int len = list.size();
			// Exchange sort, ascending by start time, which the player's spawn pointer depends on.
			// It takes quadratic time in the particle count.
			for (int i = 0; i < len - 1; i++)
				for (int j = i + 1; j < len; j++) {
					PipParticleEffectSet.PipParticle p1 = (PipParticleEffectSet.PipParticle) list
							.elementAt(i);
					PipParticleEffectSet.PipParticle p2 = (PipParticleEffectSet.PipParticle) list
							.elementAt(j);
					if (p1.startTime > p2.startTime) {
						list.setElementAt(p1, j);
						list.setElementAt(p2, i);
					}
				}
			return list;
		}
	}

	public PipParticleEffectPlayer getPlayer(int index, boolean[] visible) {
		PipParticleEffect eff = (PipParticleEffect) effects.elementAt(index);
		// Each player counts as a user until stop calls releaseResource. index must be a valid
		// effect position, or elementAt throws.
		userCount++;
		return new PipParticleEffectPlayer(this, eff.generateParticles(visible),
				eff.startTick, eff.stopTick);
	}

	@Override
	public void animateReady(String pipAnimateName, Object pa) {
		sourceAnimate = (PipAnimateSet) pa;
		// Once this is set, the manager's cycle starts advancing this set's players.
		isReady = true;
	}

	public void releaseResource() {
		userCount--;
	}

}
