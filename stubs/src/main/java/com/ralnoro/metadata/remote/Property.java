// Stand-in for the SAS Open Metadata (OMR) client model: a property (name and default value) of an OMR object, such as the
// host or the port of a library's connection.
package com.ralnoro.metadata.remote;

public class Property {

    private final String m_name;
    private final String m_defaultValue;

    public Property(String name, String defaultValue) {
        m_name = name;
        m_defaultValue = defaultValue;
    }

    public String getPropertyName() {
        return m_name;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public String toString() {
        return m_name + "=" + m_defaultValue;
    }
}
