package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of numbers that other vectors can connect to: a connected vector
 * reads the values of its source.
 */
public class NumericVector {

    private List values = new ArrayList();

    public void addValue(double value) {
        values.add(Double.valueOf(value));
    }

    public double getValue(int index) {
        return ((Double) values.get(index)).doubleValue();
    }

    public int size() {
        return values.size();
    }

    /** Makes this vector read the values of the source. */
    public void connectFrom(NumericVector source) {
        values = source.values;
    }
}
