package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings that other vectors can connect to: a connected vector
 * reads the values of its source.
 */
public class StringVector {

    private List values = new ArrayList();

    public void addValue(String value) {
        values.add(value);
    }

    public String getValue(int index) {
        return (String) values.get(index);
    }

    public int size() {
        return values.size();
    }

    /** Makes this vector read the values of the source. */
    public void connectFrom(StringVector source) {
        values = source.values;
    }
}
