package com.ralnoro.entities;

/**
 * The type of the values of an attribute, as made by an
 * {@link AttributeTypeFactoryInterface}.
 */
public interface AttributeTypeInterface
{
}
