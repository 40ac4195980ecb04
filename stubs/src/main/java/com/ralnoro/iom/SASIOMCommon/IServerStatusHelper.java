// Stand-in for the SAS IOM IServerStatusHelper: narrows a server object reference to IServerStatus.
package com.ralnoro.iom.SASIOMCommon;

public final class IServerStatusHelper {

    private IServerStatusHelper() {
    }

    public static IServerStatus narrow(org.omg.CORBA.Object object) {
        if (object == null)
            return null;
        if (object instanceof IServerStatus)
            return (IServerStatus) object;
        throw new org.omg.CORBA.BAD_PARAM("Not a server status object: " + object.getClass().getName());
    }
}
