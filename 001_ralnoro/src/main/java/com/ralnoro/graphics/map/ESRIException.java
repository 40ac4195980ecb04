package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

/**
 * Thrown when the ArcGIS map service cannot be reached or cannot do what a
 * map asks of it.
 */
@SASScope
public class ESRIException extends Exception {

    /**
     * @param message the message shown to the user
     * @param cause the exception of the map service, or null
     */
    public ESRIException(String message, Throwable cause) {
        super(message, cause);
    }
}
