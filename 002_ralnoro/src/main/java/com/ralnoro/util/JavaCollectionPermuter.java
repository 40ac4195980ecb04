package com.ralnoro.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves elements of a list.
 */
public final class JavaCollectionPermuter
{
    private JavaCollectionPermuter()
    {
    }

    /**
     * Moves the element at <code>index</code> by <code>offset</code> places
     * (negative: towards the start).
     * @throws IllegalArgumentException when the element or its new place is outside the list
     */
    public static void move(List list, int index, int offset)
    {
        move(list, new int[] {index}, offset);
    }

    /**
     * Moves the elements at the given indices, each by <code>offset</code> places,
     * keeping their order; element i ends at index i + offset.
     * @throws IllegalArgumentException when an element or its new place is outside the list
     */
    public static void move(List list, int[] indices, int offset)
    {
        if (list == null || indices == null || indices.length == 0 || offset == 0)
            return;
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        int size = list.size();
        for (int i = 0; i < sorted.length; i++)
        {
            if (sorted[i] < 0 || sorted[i] >= size || sorted[i] + offset < 0 || sorted[i] + offset >= size)
                throw new IllegalArgumentException("Cannot move index " + sorted[i] + " by " + offset);
            if (i > 0 && sorted[i] == sorted[i - 1])
                throw new IllegalArgumentException("Index " + sorted[i] + " given twice");
        }
        List moved = new ArrayList(sorted.length);
        for (int i = 0; i < sorted.length; i++)
            moved.add(list.get(sorted[i]));
        for (int i = sorted.length - 1; i >= 0; i--)
            list.remove(sorted[i]);
        for (int i = 0; i < sorted.length; i++)
            list.add(sorted[i] + offset, moved.get(i));
    }
}
