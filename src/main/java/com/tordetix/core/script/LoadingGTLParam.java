package com.tordetix.core.script;

/**
 * Holds the key already returned to the caller, the type the script opens with once downloaded,
 * and the start time used for the 60 s timeout.
 */
class LoadingGTLParam {

	int key;
	byte vmType;
	long loadingStartTime;

	public LoadingGTLParam(int k, byte type, long startTime) {
		key = k;
		vmType = type;
		loadingStartTime = startTime;
	}
}
