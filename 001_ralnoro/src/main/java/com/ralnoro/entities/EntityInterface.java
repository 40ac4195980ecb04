package com.ralnoro.entities;

import java.util.NoSuchElementException;

/**
 * An object described by named attributes.
 */
public interface EntityInterface
{
    /**
     * @throws NoSuchElementException when the entity has no attribute of that name
     */
    Object getAttribute(String name) throws NoSuchElementException;

    void setAttribute(String name, Object value) throws AttributeSetException;

    boolean containsAttributeNamed(String name);

    void removeAttribute(String name);
}
