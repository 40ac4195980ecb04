package com.ralnoro.storage.olap.embedded;

/**
 * The shared part of the elements of an in-memory cube (dimensions, hierarchies, levels and
 * members): a name, a unique name that also stands for the element in text, and a label.
 */
abstract class NamedElement {
    private final String m_name;
    private final String m_uniqueName;
    private String m_label;

    NamedElement(String name, String uniqueName, String label) {
        m_name = name;
        m_uniqueName = uniqueName;
        m_label = label;
    }

    public String getName() {
        return m_name;
    }

    public String getUniqueName() {
        return m_uniqueName;
    }

    public String getLabel() {
        return m_label;
    }

    public String toString() {
        return m_uniqueName;
    }
}
