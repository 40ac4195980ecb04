/*
 * Wraps text as a rule data value that is never missing.
 */
package com.ralnoro.rpf.data;

/**
 * A text value.
 */
public class StringValue implements ValueInterface {
    private final String m_value;

    public StringValue(String value) {
        // Null becomes the empty string, so equals, hashCode and toString never meet null, and a
        // null value equals an empty one.
        m_value = value == null ? "" : value;
    }

    public Object getValue() {
        return m_value;
    }

    public boolean isMissing() {
        return false;
    }

    public boolean equals(Object o) {
        return o instanceof StringValue && ((StringValue) o).m_value.equals(m_value);
    }

    public int hashCode() {
        return m_value.hashCode();
    }

    public String toString() {
        return m_value;
    }
}
