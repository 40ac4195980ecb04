package com.ralnoro.actionprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the actions of each type made for one request, so that each one gets
 * a distinct id.
 */
public class ActionTypeCounter {

    private final Map counts = new HashMap(17);

    public ActionTypeCounter() {
    }

    /**
     * @param actionType the action type (null for lists that are not actions)
     * @return 1 for the first action of the type since the last clear, then 2, ...
     */
    public synchronized int getNextCount(String actionType) {
        Integer count = (Integer)counts.get(actionType);
        int next = (count == null) ? 1 : count.intValue() + 1;
        counts.put(actionType, Integer.valueOf(next));
        return next;
    }

    public synchronized void clear() {
        counts.clear();
    }
}
