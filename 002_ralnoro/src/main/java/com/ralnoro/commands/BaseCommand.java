package com.ralnoro.commands;

import com.ralnoro.entities.AttributeSetException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base class of the commands run by actions. The inputs of a command are its
 * bean properties; {@link #setAttribute(String, Object)} writes a property of
 * that name (converting text to the property's type) and keeps any other
 * value as a plain named attribute, which {@link #getAttribute(String)}
 * returns (the web action provider passes "request" and "response" that way).
 */
public abstract class BaseCommand implements DynamicAttributeCommandInterface {

    /** Bean property descriptors per command class. */
    private static final Map descriptorCache = Collections.synchronizedMap(new WeakHashMap());

    private String name;
    private boolean executable = true;
    private boolean transactionCommand;
    private Map attributes;

    public BaseCommand() {
        this(null);
    }

    public BaseCommand(String name) {
        this(name, false);
    }

    /**
     * @param name the display name
     * @param transactionCommand whether the command runs as part of a larger
     * transaction (its changes are committed by the caller)
     */
    public BaseCommand(String name, boolean transactionCommand) {
        this.name = name;
        this.transactionCommand = transactionCommand;
    }

    public abstract void execute(Object arg);

    /**
     * Commands that can reverse their work override this; the base command
     * keeps no history, so there is nothing to undo.
     */
    public void undo() {
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTransactionCommand() {
        return transactionCommand;
    }

    public void setTransactionCommand(boolean transactionCommand) {
        this.transactionCommand = transactionCommand;
    }

    public void setAttribute(String attributeName, Object value) throws AttributeSetException {
        if (attributeName == null) {
            return;
        }
        PropertyDescriptor pd = getPropertyDescriptor(attributeName);
        Method writer = (pd == null) ? null : pd.getWriteMethod();
        if (writer != null) {
            Object converted = convert(value, pd.getPropertyType());
            if (converted != null || (value == null && !pd.getPropertyType().isPrimitive())) {
                try {
                    writer.invoke(this, new Object[] {converted});
                    if (attributes != null) {
                        attributes.remove(attributeName);
                    }
                    return;
                } catch (IllegalAccessException iae) {
                    // fall through: keep the value as a plain attribute
                } catch (InvocationTargetException ite) {
                    Throwable t = ite.getTargetException();
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException)t;
                    }
                } catch (IllegalArgumentException iae) {
                    // a value of another type: keep it as a plain attribute
                }
            }
        }
        getAttributes().put(attributeName, value);
    }

    public Object getAttribute(String attributeName) {
        if (attributeName == null) {
            return null;
        }
        if (attributes != null && attributes.containsKey(attributeName)) {
            return attributes.get(attributeName);
        }
        PropertyDescriptor pd = getPropertyDescriptor(attributeName);
        Method reader = (pd == null) ? null : pd.getReadMethod();
        if (reader != null) {
            try {
                return reader.invoke(this, new Object[0]);
            } catch (IllegalAccessException iae) {
                return null;
            } catch (InvocationTargetException ite) {
                return null;
            }
        }
        return null;
    }

    private Map getAttributes() {
        if (attributes == null) {
            attributes = new HashMap(7);
        }
        return attributes;
    }

    private PropertyDescriptor getPropertyDescriptor(String attributeName) {
        Map descriptors = (Map)descriptorCache.get(getClass());
        if (descriptors == null) {
            descriptors = new HashMap();
            try {
                BeanInfo bi = Introspector.getBeanInfo(getClass());
                PropertyDescriptor[] pds = bi.getPropertyDescriptors();
                for (int i = 0; i < pds.length; i++) {
                    if (!"class".equals(pds[i].getName())) {
                        descriptors.put(pds[i].getName(), pds[i]);
                    }
                }
            } catch (IntrospectionException ie) {
                // no properties: every value is a plain attribute
            }
            descriptorCache.put(getClass(), descriptors);
        }
        return (PropertyDescriptor)descriptors.get(attributeName);
    }

    /**
     * Converts a value to the type of a property: text is parsed into numbers
     * and booleans, a single text becomes a one element array, numbers are
     * narrowed or widened.
     * @return the converted value, the value itself if it already fits, or
     * null if it can't be converted
     */
    static Object convert(Object value, Class type) {
        if (value == null || type == null) {
            return null;
        }
        Class boxed = box(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        try {
            if (value instanceof String) {
                String s = ((String)value).trim();
                if (boxed == Integer.class) {
                    return Integer.valueOf(s);
                } else if (boxed == Long.class) {
                    return Long.valueOf(s);
                } else if (boxed == Double.class) {
                    return Double.valueOf(s);
                } else if (boxed == Float.class) {
                    return Float.valueOf(s);
                } else if (boxed == Short.class) {
                    return Short.valueOf(s);
                } else if (boxed == Byte.class) {
                    return Byte.valueOf(s);
                } else if (boxed == Boolean.class) {
                    return Boolean.valueOf(s);
                } else if (boxed == Character.class) {
                    return (s.length() > 0) ? Character.valueOf(s.charAt(0)) : null;
                } else if (type.isArray() && type.getComponentType() == String.class) {
                    return new String[] {(String)value};
                } else if (type == Object.class || type == CharSequence.class) {
                    return value;
                }
            } else if (value instanceof Number) {
                Number n = (Number)value;
                if (boxed == Integer.class) {
                    return Integer.valueOf(n.intValue());
                } else if (boxed == Long.class) {
                    return Long.valueOf(n.longValue());
                } else if (boxed == Double.class) {
                    return Double.valueOf(n.doubleValue());
                } else if (boxed == Float.class) {
                    return Float.valueOf(n.floatValue());
                } else if (boxed == Short.class) {
                    return Short.valueOf(n.shortValue());
                } else if (boxed == Byte.class) {
                    return Byte.valueOf(n.byteValue());
                } else if (boxed == String.class) {
                    return n.toString();
                }
            } else if (boxed == String.class) {
                if (value.getClass().isArray() && Array.getLength(value) > 0) {
                    Object first = Array.get(value, 0);
                    return (first == null) ? null : first.toString();
                }
                return value.toString();
            }
        } catch (NumberFormatException nfe) {
            return null;
        }
        return null;
    }

    private static Class box(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
