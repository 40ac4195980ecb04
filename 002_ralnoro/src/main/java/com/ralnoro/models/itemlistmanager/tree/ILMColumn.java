package com.ralnoro.models.itemlistmanager.tree;

/**
 * A column of an {@link ILMTree}: its name and the class of its values.
 */
public class ILMColumn {
    public String name;
    public Class clazz;

    public ILMColumn(String name) {
        this(name, Object.class);
    }

    public ILMColumn(String name, Class clazz) {
        this.name = name;
        this.clazz = clazz == null ? Object.class : clazz;
    }

    public String toString() {
        return name;
    }
}
