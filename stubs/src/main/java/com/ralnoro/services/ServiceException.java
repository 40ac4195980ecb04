// Stand-in for the SAS Foundation Services' ServiceException: the failure reported by the services
// (metadata, session, stored process) that the stand-ins in com.ralnoro.services replace.
package com.ralnoro.services;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
