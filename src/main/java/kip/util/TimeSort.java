package kip.util;

import java.util.Vector;

import kip.sprite.GameSpriteComparator;

/**
 * In-place sort of a Vector with a GameSpriteComparator ("时空排序"). The comparator is not
 * consistent (it answers -1 even for equal elements), so java.util's sorts, which may throw on
 * such a comparator, are not used: this is a plain stable insertion sort.
 */
public class TimeSort
{
    /**
     * Sorts v in place. An element moves before its predecessor only when compare(predecessor,
     * element) is positive, so equal-ranked elements keep their order.
     */
    public static void sort(Vector v, GameSpriteComparator c)
    {
        synchronized (v) {
            int n = v.size();
            for (int i = 1; i < n; i++) {
                Object x = v.elementAt(i);
                int j = i - 1;
                while (j >= 0 && c.compare(v.elementAt(j), x) > 0) {
                    v.setElementAt(v.elementAt(j), j + 1);
                    j--;
                }
                v.setElementAt(x, j + 1);
            }
        }
    }

}
