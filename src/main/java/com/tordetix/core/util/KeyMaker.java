/*
 * Counts up from 1; synchronized, so concurrent calls get distinct keys until overflow.
 */
package com.tordetix.core.util;

public class KeyMaker
{
	/**
	 * 下一个待分配的键值
	 */
	private int k = 1;

	public synchronized int nextKey()
	{
		return k++;
	}
}
