// Stand-in for the SAS Open Metadata (OMR) client model: reads objects with their associations from the metadata server.
// The stand-in's objects live in this process, so a read hands back the object and the objects reached
// through its tables and using packages.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MdOMIUtil {

    /**
     * Reads the object and everything the template's associations reach (here: tables and packages).
     * @return the objects read, the given one first
     */
    public List getMetadataAllDepths(Object object, String reposId, String type, String template, int flags)
            throws RemoteException, MdException {
        if (object == null)
            throw new MdException("No object to read.");
        List read = new ArrayList();
        read.add(object);
        if (object instanceof RelationalSchema)
            read.addAll(((RelationalSchema) object).getTables());
        if (object instanceof SASLibrary)
            read.addAll(((SASLibrary) object).getUsingPackages());
        return read;
    }
}
