package com.ralnoro.entities;

/**
 * Makes attribute types.
 */
public interface AttributeTypeFactoryInterface
{
    /**
     * @param name a name for the type, or null
     * @param type the kind of value, a java.sql.Types constant
     * @param className for object values, the name of their class
     */
    AttributeTypeInterface createAttributeType(String name, int type, String className);
}
