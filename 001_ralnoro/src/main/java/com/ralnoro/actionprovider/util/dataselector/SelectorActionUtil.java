package com.ralnoro.actionprovider.util.dataselector;

import com.ralnoro.actionprovider.ActionSupportFilter;

/**
 * The value methods shared by the strategies of selector and map actions:
 * each takes the request's filter and returns a value for the action.
 */
public class SelectorActionUtil {

    public SelectorActionUtil() {
    }

    /** @return the model the selector edits: "selectorModel", else "model" */
    public Object getSelectorModel(ActionSupportFilter filter) {
        Object selectorModel = filter.getAttribute("selectorModel");
        return (selectorModel != null) ? selectorModel : filter.getAttribute("model");
    }
}
