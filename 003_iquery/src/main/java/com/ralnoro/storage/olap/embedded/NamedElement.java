package com.ralnoro.storage.olap.embedded;

/**
 * The shared part of the elements of an in-memory cube (dimensions, hierarchies, levels and
 * members): a name, a unique name that also stands for the element in text, and a label.
 */
abstract class NamedElement {
    private final String _name;
    private final String _uniqueName;
    private String _label;

    NamedElement(String name, String uniqueName, String label) {
        _name = name;
        _uniqueName = uniqueName;
        _label = label;
    }

    public String getName() {
        return _name;
    }

    public String getUniqueName() {
        return _uniqueName;
    }

    public String getLabel() {
        return _label;
    }

    public String toString() {
        return _uniqueName;
    }
}
