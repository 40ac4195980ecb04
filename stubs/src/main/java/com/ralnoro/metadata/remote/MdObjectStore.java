// Stand-in for the SAS Open Metadata (OMR) client model: the store that holds the OMR objects read from the metadata server.
package com.ralnoro.metadata.remote;

public class MdObjectStore {

    public static final MdObjectStore DEFAULT = new MdObjectStore();

    private final MdFactory m_factory = new MdFactory();

    public MdFactory getFactory() {
        return m_factory;
    }
}
