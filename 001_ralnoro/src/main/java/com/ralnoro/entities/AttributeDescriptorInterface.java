package com.ralnoro.entities;

/**
 * Describes one attribute of an entity: its name, its type, whether it is shown
 * and required, and supplemental properties by name.
 */
public interface AttributeDescriptorInterface
{
    String getName();

    AttributeTypeInterface getType();

    void setType(AttributeTypeInterface type);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isRequired();

    /**
     * @throws IllegalArgumentException when the descriptor has no such property
     */
    Object getSupplementalProperty(String name);

    void setSupplementalProperty(String name, Object value);
}
