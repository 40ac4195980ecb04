package com.ralnoro.metadata;

/**
 * Signals a failure reading an object of the metadata repository.
 */
public class MdException extends Exception {
    private static final long serialVersionUID = 1L;
}
