// Stand-in for the SAS stored process service's ExecutionException: a stored process could not run, or
// reported an error while running.
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.ServiceException;

public class ExecutionException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
