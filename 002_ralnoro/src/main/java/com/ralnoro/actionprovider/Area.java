package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * An area of a viewer (a header, the data cells, a toolbar, ...) for which
 * actions are registered. The values narrow the area down: an action
 * registered for an area with values only applies to those values (column
 * names, for instance); an area without values stands for all of it.
 */
public class Area {

    private String type;
    private final Collection values = Collections.synchronizedList(new ArrayList(3));

    public Area(String type) {
        this.type = type;
    }

    public Area(String type, Collection values) {
        this(type);
        if (values != null) {
            this.values.addAll(values);
        }
    }

    public String getType() {
        return type;
    }

    /** @return the values of the area; empty when it stands for the whole area */
    public Collection getValues() {
        return values;
    }

    public void addValue(Object value) {
        if (value != null && !values.contains(value)) {
            values.add(value);
        }
    }

    public String toString() {
        return "Area[" + type + (values.isEmpty() ? "" : " " + values) + "]";
    }
}
