/*
 * Tracks key and pointer input in static fields. keyPressed and keyReleased set or clear a two-bit
 * field per key in keyCache, and flushKeyCache copies keyCache into keyChecker. isKeyPressed and
 * multiKeyCheck read only keyChecker, so a new press is seen only after a flush. Pointer events
 * pack x and y into one int per event kind.
 */
package com.tordetix.core.world;

public class RoleAction {

	public final static byte UP_PRESSED = 0;// 0-2bit
	public final static byte DOWN_PRESSED = 1;// 2-4bit
	public final static byte LEFT_PRESSED = 2;// 4-6bit
	public final static byte RIGHT_PRESSED = 3;// 6-8bit
	public final static byte FIRE_PRESSED = 4;// 8-10bit
	public final static byte SOFT_FIRST_PRESSED = 9;
	public final static byte SOFT_LAST_PRESSED = 10;
	public final static byte BUTTON_OK_PRESSED = 9;

	/* 按钮、按键状态 */
	public final static int KEY_NUM0 = 48;
	public final static int KEY_NUM1 = 49;
	public final static int KEY_NUM2 = 50;
	public final static int KEY_NUM3 = 51;
	public final static int KEY_NUM4 = 52;
	public final static int KEY_NUM5 = 53;
	public final static int KEY_NUM6 = 54;
	public final static int KEY_NUM7 = 55;
	public final static int KEY_NUM8 = 56;
	public final static int KEY_NUM9 = 57;
	
	public final static int KEY_STAR = 42;
	public final static int KEY_POUND = 35;

	public final static byte KEY_NUM0_PRESSED = 11;
	public final static byte KEY_NUM1_PRESSED = 12;
	public final static byte KEY_NUM2_PRESSED = 13;
	public final static byte KEY_NUM3_PRESSED = 14;
	public final static byte KEY_NUM4_PRESSED = 15;
	public final static byte KEY_NUM5_PRESSED = 16;
	public final static byte KEY_NUM6_PRESSED = 17;
	public final static byte KEY_NUM7_PRESSED = 18;
	public final static byte KEY_NUM8_PRESSED = 19;
	public final static byte KEY_NUM9_PRESSED = 20;
	
	public final static byte KEY_STAR_PRESSED = 22;
	public final static byte KEY_POUND_PRESSED = 21;
	/* 方向按钮 */
	public final static byte KEY_UP = 1;
	public final static byte KEY_DOWN = 2;
	public final static byte KEY_LEFT = 3;
	public final static byte KEY_RIGHT = 4;
	/* 功能按钮 */
	public final static byte KEY_FIRE = 5;
	public final static byte KEY_LEFT_SOFT = 6;
	public final static byte KEY_RIGHT_SOFT = 7;

	/* 按钮按下、释放的位状态 */
	public final static byte BUTTON_BACK_PRESSED = 10;
	public final static byte BUTTON_MENU_PRESSED = 9;

	/* 二进制格式 内部 */
	public static long keyCache = 0;
	public static long keyChecker = 0;

	public static int pointPressedFlag = 0;

	public static int pointReleasedFlag = 0;

	public static int pointDraggedFlag = 0;

	public static void flushKeyCache() {
		keyChecker = keyCache;
	}

	/* 将按键码映射为位状态的序号，未知按键返回 -1 */
	public static int keyMapping(int keycode) {
		// Digit keycodes map by offset, so keycode 53 gives 11 + 53 - 48 = 16.
		switch (keycode) {
		case KEY_UP:
			return UP_PRESSED;
		case KEY_DOWN:
			return DOWN_PRESSED;
		case KEY_LEFT:
			return LEFT_PRESSED;
		case KEY_RIGHT:
			return RIGHT_PRESSED;
		case KEY_FIRE:
			return FIRE_PRESSED;
		case KEY_LEFT_SOFT:
			return SOFT_FIRST_PRESSED;
		case KEY_RIGHT_SOFT:
			return SOFT_LAST_PRESSED;
		case KEY_POUND:
			return KEY_POUND_PRESSED;
		case KEY_STAR:
			return KEY_STAR_PRESSED;
		default:
			if (keycode >= KEY_NUM0 && keycode <= KEY_NUM9) {
				return KEY_NUM0_PRESSED + keycode - KEY_NUM0;
			}
			return -1;
		}
	}

	public static void keyPressed(int keycode) {
		// Math.abs makes a negative code map like its positive one, so -1 maps like KEY_UP to
		// index 0.
		int key = keyMapping(Math.abs(keycode));
		if (key >= 0) {
			// Index 2 shifts 3L left by 4 and sets bits 4 and 5, mask 0x30.
			keyCache |= (3L << (key << 1));
		}

	}

	public static void keyReleased(int keycode) {
		int key = keyMapping(Math.abs(keycode));
		if (key >= 0) {
			keyCache &= (~(3L << (key << 1)));
		}
	}

	public static final boolean isKeyPressed(int key, boolean key_double_clear) {
		long mask = (3L << (key << 1));
		boolean pressed = (keyChecker & mask) != 0;
		if (pressed && key_double_clear) {
			// XOR with all ones inverts the mask, so the two ANDs below clear only this key's bits
			// in both the cache and the snapshot.
			mask ^= 0xFFFFFFFFFFFFFFFFL;
			keyCache &= mask;
			keyChecker &= mask;
		}
		return pressed;
	}

	public static int multiKeyCheck(int keys[], boolean key_double_clear) {
		// This returns the first pressed key in array order, and with clearing only that key is
		// cleared. An empty array returns -1.
		for (int i = 0, count = keys.length; i < count; i++) {
			if (isKeyPressed(keys[i], key_double_clear)) {
				return keys[i];
			}
		}
		return -1;
	}

	public static void pointerPressed(int x, int y) {
		pointPressedFlag = x;
		// y starts at bit 15, so (10, 3) packs to 10 | 3 << 15 = 98314, and x must stay below
		// 32768 to keep clear of y.
		pointPressedFlag |= (y << 15);
	}

	public static void pointerReleased(int x, int y) {
		pointReleasedFlag = x;
		pointReleasedFlag |= (y << 15);
	}

	public static void pointerDragged(int x, int y) {
		pointDraggedFlag = x;
		pointDraggedFlag |= (y << 15);
	}
}
