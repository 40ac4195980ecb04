package com.ralnoro.actionprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * A pool of the short lived maps that the action providers fill for each
 * request (area and action scope attributes, template values).
 */
public class ActionProviderMapPool extends AbstractPool {

    private static final ActionProviderMapPool POOL = new ActionProviderMapPool();

    private ActionProviderMapPool() {
        super("ActionProviderMapPool");
        setMaxSize(40);
    }

    /** @return an empty map */
    public static HashMap getMap() {
        return (HashMap)POOL.getObj();
    }

    /**
     * Gives a map back; it is cleared. Null is ignored.
     */
    public static void returnMap(Map map) {
        POOL.returnObj(map);
    }

    protected void sanitize(Object obj) {
        ((Map)obj).clear();
    }

    protected Object createNewObj() {
        return new HashMap(11);
    }

    protected boolean isClassAcceptable(Object obj) {
        return obj.getClass() == HashMap.class;
    }
}
