package com.tordetix.core.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Key/value table that keeps insertion order: index 0 is the oldest entry. Putting an existing key
 * replaces its value in place; a key put again after remove goes to the end. values() and keys()
 * return fresh snapshots, so callers may remove entries while walking them. All methods are
 * synchronized. Like Hashtable, null keys and values are rejected.
 */
public class SortHashtable
    implements XHashtable
{
    private Vector order;

    private Hashtable table;

    public SortHashtable()
    {
        order = new Vector();
        table = new Hashtable();
    }

    public synchronized void clear()
    {
        order.removeAllElements();
        table.clear();
    }

    public synchronized boolean contains(Object value)
    {
        return table.contains(value);
    }

    public synchronized boolean containsKey(Object key)
    {
        return table.containsKey(key);
    }

    public synchronized Object get(Object key)
    {
        return table.get(key);
    }

    /**
     * Key at the given position in insertion order.
     */
    public synchronized Object getKey(int index)
    {
        return order.elementAt(index);
    }

    /**
     * Value at the given position in insertion order.
     */
    public synchronized Object getValue(int index)
    {
        return table.get(order.elementAt(index));
    }

    /**
     * Position of the key in insertion order, or -1 when absent.
     */
    public synchronized int index(Object key)
    {
        return order.indexOf(key);
    }

    public synchronized Object[] keys()
    {
        Object[] keylist = new Object[order.size()];
        order.copyInto(keylist);
        return keylist;
    }

    /**
     * Snapshot in insertion order; an empty array, never null, when the table is empty.
     */
    public synchronized Object[] values()
    {
        Object[] valuelist = new Object[order.size()];
        for (int i = 0; i < valuelist.length; i++) {
            valuelist[i] = table.get(order.elementAt(i));
        }
        return valuelist;
    }

    /**
     * A new key goes to the end; an existing key keeps its position and gets the new value.
     */
    public synchronized void put(Object key, Object value)
    {
        if (table.put(key, value) == null) {
            order.addElement(key);
        }
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public synchronized void remove(Object key)
    {
        if (table.remove(key) != null) {
            order.removeElement(key);
        }
    }

    public synchronized int size()
    {
        return order.size();
    }

}
