package com.tordetix.core.script;

/**
 * Holds the key already returned to the caller and the start time used for the 60 s timeout.
 */
class LoadingGTLParam {

	int key;
	long loadingStartTime;

	public LoadingGTLParam(int k, long startTime) {
		key = k;
		loadingStartTime = startTime;
	}
}
