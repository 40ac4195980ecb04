// Stand-in for a stored process definition registered on the SAS metadata server: a name, the server
// that runs it, its code, and its modification date.
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.storedprocess.StoredProcessCode;

import java.util.Date;

public class StoredProcess implements StoredProcessInterface {

    private final String m_entityKey;
    private final String m_name;
    private final String m_serverName;
    private StoredProcessCode m_code;
    private Date m_modifyDate = new Date();

    public StoredProcess(String entityKey, String name, String serverName, StoredProcessCode code) {
        m_entityKey = entityKey;
        m_name = name;
        m_serverName = serverName;
        m_code = code;
    }

    public String getEntityKey() {
        return m_entityKey;
    }

    public String getName() {
        return m_name;
    }

    public Date getModifyDate() {
        return m_modifyDate;
    }

    public String getServerName() {
        return m_serverName;
    }

    public StoredProcessCode getCode() {
        return m_code;
    }

    /** Replaces the code; the modification date moves to now (and always forward). */
    public void setCode(StoredProcessCode code) {
        m_code = code;
        m_modifyDate = new Date(Math.max(System.currentTimeMillis(), m_modifyDate.getTime() + 1));
    }

    public String toString() {
        return m_name + " [" + m_entityKey + "]";
    }
}
