/*
 * Implements XHashtable by delegating to a java.util.Hashtable, whose methods are synchronized. It
 * supports key lookup only: the index-based methods print a stack trace from an exception they
 * throw and catch themselves, then return null or -1 instead of failing. keys and values copy the
 * current entries into new arrays in the table's own iteration order.
 */
package com.tordetix.core.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class SysHashtable
    implements XHashtable
{
    private Hashtable table;

    public SysHashtable()
    {
        table = new Hashtable();
    }

    public void clear()
    {
        table.clear();
    }

    public boolean contains(Object value)
    {
        return table.contains(value);
    }

    public boolean containsKey(Object key)
    {
        return table.containsKey(key);
    }

    public Object get(Object key)
    {
        return table.get(key);
    }

    /**
     * Position-based access is not supported here, so callers get null and a printed stack trace
     * rather than an exception.
     */
    public Object getKey(int index)
    {
        try {
            throw new Exception("SHashtable: 错误调用public Object getKey(int index)");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getValue(int index)
    {
        try {
            throw new Exception("SHashtable: 错误调用public Object getValue(int index)");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int index(Object key)
    {
        try {
            throw new Exception("SHashtable: 错误调用public int index(Object key)");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * The array is sized from size() before enumerating. Both run on the one table, and the method
     * locks this wrapper rather than the table.
     */
    public synchronized Object[] keys()
    {
        Object[] keylist = new Object[table.size()];
        Enumeration enumer = table.keys();
        int i = 0;

        while (enumer.hasMoreElements()) {
            keylist[i] = enumer.nextElement();
            i++;
        }
        return keylist;
    }

    public synchronized Object[] values()
    {
        Object[] valuelist = new Object[table.size()];
        Enumeration enumer = table.elements();
        int i = 0;

        while (enumer.hasMoreElements()) {
            valuelist[i] = enumer.nextElement();
            i++;
        }

        return valuelist;
    }

    public void put(Object key, Object value)
    {
        table.put(key, value);
    }

    public void remove(Object key)
    {
        table.remove(key);
    }

    public int size()
    {
        return table.size();
    }

}
