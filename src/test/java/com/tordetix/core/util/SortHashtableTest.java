/*
 * Checks that SortHashtable gives values in insertion order, not key order, that a key removed and
 * put again moves to the end, and that values() returns an array later changes do not touch.
 */
package com.tordetix.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * SortHashtable keeps the stacking order GTLManager relies on.
 */
public class SortHashtableTest
{
    /**
     * Keys 3, 1, 2 go in out of numeric order so that key order and insertion order differ.
     */
    private static SortHashtable abc()
    {
        SortHashtable t = new SortHashtable();
        t.put(Integer.valueOf(3), "a");
        t.put(Integer.valueOf(1), "b");
        t.put(Integer.valueOf(2), "c");
        return t;
    }

    @Test
    public void keepsInsertionOrder()
    {
        SortHashtable t = abc();
        assertArrayEquals(new Object[] {"a", "b", "c"}, t.values());
        assertEquals("b", t.getValue(1));
    }

    @Test
    public void rePutAfterRemoveGoesOnTop()
    {
        SortHashtable t = abc();
        t.remove(Integer.valueOf(3));
        t.put(Integer.valueOf(3), "a");
        // The re-put "a" comes last although its key, 3, is unchanged.
        assertArrayEquals(new Object[] {"b", "c", "a"}, t.values());
    }

    @Test
    public void valuesIsASnapshot()
    {
        SortHashtable t = abc();
        Object[] before = t.values();
        t.remove(Integer.valueOf(1));
        t.put(Integer.valueOf(4), "d");
        assertArrayEquals(new Object[] {"a", "b", "c"}, before);
        assertArrayEquals(new Object[] {"a", "c", "d"}, t.values());
    }

}
