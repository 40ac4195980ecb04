/*
 * Wraps a double as a rule data value, with NaN counting as missing.
 */
package com.ralnoro.rpf.data;

/**
 * A numeric value.
 */
public class NumericValue implements ValueInterface {
    private final double m_value;

    public NumericValue(double value) {
        m_value = value;
    }

    public NumericValue(Double value) {
        this(value.doubleValue());
    }

    public Object getValue() {
        return Double.valueOf(m_value);
    }

    /** NaN counts as missing. */
    public boolean isMissing() {
        return Double.isNaN(m_value);
    }

    public boolean equals(Object o) {
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==; hashCode
        // through Double agrees with this.
        return o instanceof NumericValue && Double.compare(((NumericValue) o).m_value, m_value) == 0;
    }

    public int hashCode() {
        return Double.valueOf(m_value).hashCode();
    }

    public String toString() {
        return String.valueOf(m_value);
    }
}
