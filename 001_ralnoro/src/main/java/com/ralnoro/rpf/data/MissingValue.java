package com.ralnoro.rpf.data;

/**
 * A missing value (SAS "."): it is smaller than every number and equal only to another missing value.
 */
public class MissingValue implements ValueInterface {

    public MissingValue() {
    }

    public Object getValue() {
        return null;
    }

    public boolean isMissing() {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof MissingValue;
    }

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return ".";
    }
}
