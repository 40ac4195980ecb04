// Stand-in for the SAS Foundation Services' TransportException: a server of the stand-ins could not be
// reached or did not answer (an unknown address, a closed connection, a log that cannot be read).
package com.ralnoro.services;

public class TransportException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
