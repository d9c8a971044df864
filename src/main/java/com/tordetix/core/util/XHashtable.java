/*
 * Declares a key-value table contract that adds positional access, so callers can read keys and
 * values by index and look up a key's index.
 */
package com.tordetix.core.util;

public interface XHashtable {
	public Object get(Object key);

	public boolean containsKey(Object key);

	public Object[] values();

	public Object[] keys();

	public boolean contains(Object value);

	public void put(Object key, Object value);

	public void clear();

	public void remove(Object key);

	public int size();

	public Object getKey(int index);

	public int index(Object key);

	public Object getValue(int index);

}
