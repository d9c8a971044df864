/*
 * Contract for particle motion: numbered parameters, per-frame positions and copying.
 */
package com.tordetix.core.image.path;

import com.tordetix.core.util.Random;

public interface PipParticlePath {
	int getParam(int which);
	void setParam(int which, int value);
	
	int[][] makePath(int x, int y, int liveTime, Random rand);
	
	PipParticlePath dup();
}
