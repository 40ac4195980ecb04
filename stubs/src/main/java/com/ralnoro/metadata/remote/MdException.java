// Stand-in for the SAS Open Metadata (OMR) client model: the error the metadata server stand-in reports for a metadata
// object it cannot read.
package com.ralnoro.metadata.remote;

public class MdException extends Exception {

    private static final long serialVersionUID = 1L;

    public MdException(String message) {
        super(message);
    }
}
