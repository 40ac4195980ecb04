package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The arguments of a batch of action requests for one area: the filter values
 * shared by all of them, and one map of dynamic filter attributes per request
 * (one per row, for instance). The provider support turns it into an
 * {@link ActionCache} holding one action list per map.
 */
public class AreaFilterCache extends ActionSupportFilter {

    private final List dynamicFilterAttributes = new ArrayList();

    public AreaFilterCache(String actionSupportType, String areaType, ActionProviderViewInterface viewer) {
        super(actionSupportType, areaType, viewer);
    }

    public AreaFilterCache(String actionSupportType, String areaType, ActionProviderViewInterface viewer, boolean swing) {
        super(actionSupportType, areaType, viewer, swing);
    }

    /**
     * Adds the filter attributes of one request; the map is copied.
     */
    public void addDynamicFilterAttributes(Map attributes) {
        dynamicFilterAttributes.add((attributes == null) ? null : new HashMap(attributes));
    }

    /**
     * @param index the request index
     * @return the filter attributes of the request
     */
    public Map getDynamicFilterAttributes(int index) {
        return (Map)dynamicFilterAttributes.get(index);
    }

    /** @return the number of requests */
    public int size() {
        return dynamicFilterAttributes.size();
    }
}
