// Stand-in for the SAS IOM GenericError: the error a SAS server (here the OLAP server stand-in
// com.ralnoro.iom.SASMDX.OLAPServer) reports for a call it cannot carry out.
package com.ralnoro.iom.SASIOMDefs;

public class GenericError extends Exception {

    private static final long serialVersionUID = 1L;

    public GenericError(String message) {
        super(message);
    }
}
