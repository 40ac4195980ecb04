// Stand-in for the SAS IOM IServerStatus interface: the status calls every SAS server answers (here the
// OLAP server stand-in com.ralnoro.iom.SASMDX.OLAPServer).
package com.ralnoro.iom.SASIOMCommon;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IServerStatus {

    /** Fills the holder with the server's version, then its name and its host. */
    void ServerStatusGetInfo(StringSeqHolder info) throws GenericError;
}
