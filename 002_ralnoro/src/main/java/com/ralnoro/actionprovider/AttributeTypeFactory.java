package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeTypeFactoryInterface;
import com.ralnoro.entities.AttributeTypeInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the attribute types of action attributes. Types with the same name,
 * kind and class are shared.
 */
public class AttributeTypeFactory implements AttributeTypeFactoryInterface {

    private final Map types = new HashMap();

    public AttributeTypeFactory() {
    }

    /**
     * @param name a name for the type, or null
     * @param type the kind of value, a java.sql.Types constant (2000 for java objects)
     * @param className for object values, the name of their class
     */
    public synchronized AttributeTypeInterface createAttributeType(String name, int type, String className) {
        String key = name + "|" + type + "|" + className;
        ActionAttributeType t = (ActionAttributeType)types.get(key);
        if (t == null) {
            t = new ActionAttributeType(name, type, className);
            types.put(key, t);
        }
        return t;
    }

    /** The type of an action attribute's values. */
    public static final class ActionAttributeType implements AttributeTypeInterface {
        private final String name;
        private final int type;
        private final String className;

        ActionAttributeType(String name, int type, String className) {
            this.name = name;
            this.type = type;
            this.className = className;
        }

        public String toString() {
            return (name != null ? name : "") + "[" + type + (className != null ? " " + className : "") + "]";
        }
    }
}
