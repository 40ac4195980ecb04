package com.ralnoro.models;

import com.ralnoro.models.datasources.DataSourceInterface;

import java.io.Serializable;
import java.util.Locale;

/**
 * The value of a chosen OLAP member: its unique name, with the label shown for it. Its text
 * is the unique name.
 */
public class OLAPMemberName implements Serializable {
    private static final long serialVersionUID = 1L;
    private final transient DataSourceInterface m_dataSource;
    private final String m_uniqueName;
    private final String m_label;
    private final Locale m_locale;

    public OLAPMemberName(DataSourceInterface dataSource, String uniqueName, String label, Locale locale) {
        m_dataSource = dataSource;
        m_uniqueName = uniqueName;
        m_label = label == null ? uniqueName : label;
        m_locale = locale;
    }

    public boolean equals(Object o) {
        return o instanceof OLAPMemberName && String.valueOf(m_uniqueName).equals(String.valueOf(((OLAPMemberName) o).m_uniqueName));
    }

    public int hashCode() {
        return String.valueOf(m_uniqueName).hashCode();
    }

    public String toString() {
        return m_uniqueName;
    }
}
