package com.ralnoro.storage.valueprovider;

/**
 * Signals that a value provider could not supply its values.
 */
public class ValueProviderException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValueProviderException(String message) {
        super(message);
    }

    public ValueProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
