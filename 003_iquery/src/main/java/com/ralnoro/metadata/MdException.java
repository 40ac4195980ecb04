package com.ralnoro.metadata;

/**
 * Signals a failure reading an object of the metadata repository.
 */
public class MdException extends Exception {
    private static final long serialVersionUID = 1L;

    public MdException(String message) {
        super(message);
    }

    public MdException(String message, Throwable cause) {
        super(message, cause);
    }
}
