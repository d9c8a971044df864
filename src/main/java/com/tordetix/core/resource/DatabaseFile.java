/*
 * Plain record holding one stored resource's identifiers, raw bytes and version state.
 */
package com.tordetix.core.resource;

class DatabaseFile {

	byte dbId;
	String name;
	int recordId;
	byte[] data;
	/** 资源版本号 **/
	int version;
	/** 是否需要更新 **/
	boolean needUpdate;
}
