package com.ralnoro.storage.olap;

/**
 * Signals a failure reading an OLAP data set or its metadata.
 */
public class OLAPException extends Exception {
    private static final long serialVersionUID = 1L;

    public OLAPException(String message) {
        super(message);
    }

    public OLAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
