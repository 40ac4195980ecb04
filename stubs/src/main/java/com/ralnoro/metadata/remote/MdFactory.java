// Stand-in for the SAS Open Metadata (OMR) client model: the factory of an object store, which hands out the utilities that
// talk to the metadata server.
package com.ralnoro.metadata.remote;

public class MdFactory {

    private final MdOMIUtil m_omiUtil = new MdOMIUtil();

    public MdOMIUtil getOMIUtil() {
        return m_omiUtil;
    }
}
