package com.ralnoro.rpf.data;

/**
 * A value in a {@link DataVector}: a number, a text or a missing value.
 */
public interface ValueInterface {

    /** The value as a Double or a String; null when missing. */
    Object getValue();

    boolean isMissing();
}
