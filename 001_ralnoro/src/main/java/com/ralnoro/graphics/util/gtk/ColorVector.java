package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of colors that other vectors can connect to: a connected vector
 * reads the values of its source.
 */
public class ColorVector {

    private List values = new ArrayList();

    public void addValue(Color value) {
        values.add(value);
    }

    public Color getValue(int index) {
        return (Color) values.get(index);
    }

    public int size() {
        return values.size();
    }

    /** Makes this vector read the values of the source. */
    public void connectFrom(ColorVector source) {
        values = source.values;
    }
}
