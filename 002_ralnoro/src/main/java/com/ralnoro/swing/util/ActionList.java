package com.ralnoro.swing.util;

import java.util.List;

/**
 * An ordered list of actions, sub lists and separators. A list is itself an
 * action: it becomes a menu, holding its entries.
 */
public interface ActionList extends Action {

    /** The entry of a list that stands for a separator. */
    public static final Object SEPARATOR = new Object() {
        public String toString() {
            return "SEPARATOR";
        }
    };

    /**
     * Returns the entries of the list: {@link Action}s, nested
     * {@link ActionList}s and {@link #SEPARATOR}s.
     * @return the live list of entries
     */
    public List getActions();
}
