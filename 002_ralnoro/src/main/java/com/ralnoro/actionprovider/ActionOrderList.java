package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The layout of the actions of an area: an ordered list of action types
 * (strings), {@link ActionList#SEPARATOR}s and nested order lists, which
 * become sub menus. A nested list may itself stand for an action (its action
 * type): the menu then takes that action's label and state.
 */
public class ActionOrderList extends ArrayList {

    private String name;
    private String actionType;
    private boolean enabledIfEmpty = true;
    private Map rootRenderInfoMap;

    public ActionOrderList(String name) {
        this(name, 10);
    }

    public ActionOrderList(String name, int initialCapacity) {
        super(Math.max(initialCapacity, 1));
        this.name = name;
    }

    /**
     * Adds an action type, a separator or a nested order list at the end.
     * @throws IllegalArgumentException for any other entry
     */
    public boolean add(Object entry) {
        checkEntry(entry);
        return super.add(entry);
    }

    public void add(int index, Object entry) {
        checkEntry(entry);
        super.add(index, entry);
    }

    public Object set(int index, Object entry) {
        checkEntry(entry);
        return super.set(index, entry);
    }

    private void checkEntry(Object entry) {
        if (!(entry instanceof String) && !(entry instanceof ActionOrderList)
            && entry != ActionList.SEPARATOR) {
            throw new IllegalArgumentException(RB.getStringResource("ActionOrderList.", "invalidEntry.txt"));
        }
        if (entry == this) {
            throw new IllegalArgumentException(RB.getStringResource("ActionOrderList.", "invalidEntry.txt"));
        }
    }

    /**
     * @return whether the action type is in this list or a nested one
     */
    public boolean contains(String actionType) {
        if (actionType == null) {
            return false;
        }
        for (int i = 0, n = size(); i < n; i++) {
            Object entry = get(i);
            if (actionType.equals(entry)) {
                return true;
            }
            if (entry instanceof ActionOrderList && ((ActionOrderList)entry).contains(actionType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first occurrence of the action type, looking into the nested
     * lists when it is not an entry of this one.
     * @return whether an entry was removed
     */
    public boolean remove(String actionType) {
        if (actionType == null) {
            return false;
        }
        int index = super.indexOf(actionType);
        if (index >= 0) {
            super.remove(index);
            return true;
        }
        for (int i = 0, n = size(); i < n; i++) {
            Object entry = get(i);
            if (entry instanceof ActionOrderList && ((ActionOrderList)entry).remove(actionType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every occurrence of the action type.
     * @param recurse whether the nested lists are cleaned too
     * @return the number of entries removed
     */
    public int removeAll(String actionType, boolean recurse) {
        int removed = 0;
        if (actionType == null) {
            return 0;
        }
        for (Iterator i = iterator(); i.hasNext();) {
            Object entry = i.next();
            if (actionType.equals(entry)) {
                i.remove();
                removed++;
            } else if (recurse && entry instanceof ActionOrderList) {
                removed += ((ActionOrderList)entry).removeAll(actionType, true);
            }
        }
        return removed;
    }

    /**
     * Makes a deep copy: nested lists are copied too, action types and
     * separators are shared.
     * @param source the list to copy; null gives null
     */
    public static ActionOrderList copy(ActionOrderList source) {
        if (source == null) {
            return null;
        }
        ActionOrderList copy = new ActionOrderList(source.getName(), source.size());
        copy.setActionType(source.getActionType());
        copy.setEnabledIfEmpty(source.isEnabledIfEmpty());
        copy.setRootRenderInfoMap(source.getRootRenderInfoMap());
        synchronized (source) {
            for (int i = 0, n = source.size(); i < n; i++) {
                Object entry = source.get(i);
                if (entry instanceof ActionOrderList) {
                    entry = copy((ActionOrderList)entry);
                }
                copy.add(entry);
            }
        }
        return copy;
    }

    /** @return the label of the (sub) menu made from this list */
    public String getName() {
        return name;
    }

    /** @return the action type the list stands for, or null */
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /** @return whether the list is kept when none of its actions is available */
    public boolean isEnabledIfEmpty() {
        return enabledIfEmpty;
    }

    public void setEnabledIfEmpty(boolean enabledIfEmpty) {
        this.enabledIfEmpty = enabledIfEmpty;
    }

    /** @return render information of the list ("StyleMap", ...), or null */
    public Map getRootRenderInfoMap() {
        return rootRenderInfoMap;
    }

    public void setRootRenderInfoMap(Map rootRenderInfoMap) {
        this.rootRenderInfoMap = rootRenderInfoMap;
    }

    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
