/*
 * Holds a particle still. Every row of the path is the start point, getParam always gives 0, and
 * setParam ignores its input.
 */
package com.tordetix.core.image.path;

import com.tordetix.core.util.Random;

public class StayPath implements PipParticlePath {

	@Override
	public int getParam(int which) {
		return 0;
	}

	@Override
	public void setParam(int which, int value) {
	}

	@Override
	public int[][] makePath(int x, int y, int liveTime, Random rand) {
		int[][] ret = new int[liveTime][2];
		for (int i = 0; i < liveTime; ++i) {
			ret[i][0] = x;
			ret[i][1] = y;
		}
		return ret;
	}

	@Override
	public PipParticlePath dup() {
		return new StayPath();
	}
}
