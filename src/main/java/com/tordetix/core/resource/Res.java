/*
 * Reads a packaged resource through the running MIDlet's class and returns its bytes, or null.
 */
package com.tordetix.core.resource;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.util.ByteStream;
import com.tordetix.core.world.GameConfig;

import java.io.InputStream;

public class Res {

	public static final String postfixGTL = ".etf.gz";

	/**
	 * 读取本地资源文件，先在根目录查找，找不到再到uiModel目录下查找
	 * 
	 * @param fileName
	 *            文件名
	 * @return 读取到的数据，读取失败时为null
	 */
	public static byte[] loadLocalResource(String fileName) {
		byte[] tempBytes = null;
		InputStream inputStream = null;
		try {
			// The leading slash makes the path absolute, so the lookup does not depend on the
			// MIDlet class's package.
			inputStream = GameMIDlet.inst.getClass().getResourceAsStream("/" + fileName);
			if (inputStream == null) {
				inputStream = GameMIDlet.inst.getClass().getResourceAsStream("/" + GameConfig.uiModel + "/" + fileName);
			}
			// Any exception while reading is swallowed, so tempBytes stays null and callers see
			// the same result as a missing file.
			if (inputStream != null) {
				tempBytes = ByteStream.getBytesFromInput(inputStream);
			}
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return tempBytes;
	}

}
