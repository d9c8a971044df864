/*
 * Abstract base for choosing a target sprite on the map view. Subclasses supply the four lookups,
 * and sort gives them an in-place Shell sort over int pairs.
 */
package com.tordetix.core.mapview;

import com.tordetix.core.sprite.GameSprite;

public abstract class AutoTarget {
	/**
	 * Shell sort gap sequence, walked from a start index down to entry 0 so that the last pass has
	 * gap 1.
	 */
	protected final int[] sortTable = { 
			1, 4, 10, 23, 57, 132, 301, 701, 1577, 3548, 7983, 
			17961, 40412, 90927, 204585, 460316, 1035711, 2330349 };
	public abstract GameSprite checkTarget(GameSprite sprite);
	public abstract GameSprite findNextTarget(GameSprite sprite);
	public abstract GameSprite findConllsionTarget();
	public abstract GameSprite findNearTarget(boolean flag);
	
	/** 按每对元素的第一个值做希尔排序，items中每两个int为一项 */
	protected void sort(int[] items, int itemsCount) {
		int[] temp = new int[2];
		int t = 7;
		// The sort never starts below gap 701. Gaps not below itemsCount do no work, so 10 items
		// only run gaps 4 and 1.
		while ((t < 17) && (this.sortTable[t] <= itemsCount / 9)) {
			t++;
		}
		while (t >= 0) {
			int gap = this.sortTable[t];
			t--;
			for (int i = gap; i < itemsCount; i++) {
				int id = i << 1;
				System.arraycopy(items, id, temp, 0, 2);
				int j;
				for (j = i - gap; j >= 0; j -= gap) {
					if (items[(j << 1)] - temp[0] <= 0) {
						break;
					}
					System.arraycopy(items, j << 1, items, j + gap << 1, 2);
				}
				System.arraycopy(temp, 0, items, j + gap << 1, 2);
			}
		}
	}
}
