package com.ralnoro.swing.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for action lists.
 */
public final class ActionUtils {

    private ActionUtils() {
    }

    /**
     * Returns an iterator over all the entries of the list, depth first: each
     * entry is returned in order and a nested list is followed by its own
     * entries. The entries are taken when the iterator is made, so the list
     * may change while it is walked.
     * @param list the list to walk; null gives an empty iteration
     * @return the iterator
     */
    public static Iterator iterator(ActionList list) {
        List entries = new ArrayList();
        collect(list, entries, 0);
        return entries.iterator();
    }

    private static void collect(ActionList list, List entries, int depth) {
        if (list == null || depth > 64) {
            return;
        }
        List actions = list.getActions();
        if (actions == null) {
            return;
        }
        Object[] items;
        synchronized (actions) {
            items = actions.toArray();
        }
        for (int i = 0; i < items.length; i++) {
            entries.add(items[i]);
            if (items[i] instanceof ActionList && items[i] != list) {
                collect((ActionList)items[i], entries, depth + 1);
            }
        }
    }
}
