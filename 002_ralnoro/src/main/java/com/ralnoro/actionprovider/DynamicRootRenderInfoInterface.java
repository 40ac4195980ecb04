package com.ralnoro.actionprovider;

import java.util.Map;

/**
 * An action order list whose render information (the "StyleMap" of the
 * rendered list, ...) depends on the context the actions are asked for.
 */
public interface DynamicRootRenderInfoInterface {

    /**
     * @param filter the context the actions are asked for
     * @return the render information, or null
     */
    public Map getRootRenderInfoMap(ActionSupportFilter filter);
}
