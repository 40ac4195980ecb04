/*
 * Converts values between classes through a map of TransformInterface objects keyed by source and
 * target class. The built-ins are registered first, resource entries and later register calls then
 * replace entries with the same key. transform returns null and values already of the target class
 * unchanged, else asks lookupTransform, which walks the value's class, its superclasses and their
 * directly declared interfaces before falling back to an Object entry. Primitive target classes
 * are mapped to their wrappers before any key is built.
 */
package com.ralnoro.util.transforms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A registry of transforms by source and target class: text to numbers,
 * booleans, characters, dates and a one-element text array, and any object to text. A registry may add to
 * the built-in transforms those listed in a resource, one per line:
 * <pre>source.Class target.Class transform.Class</pre>
 * (lines starting with # are comments).
 */
public class BaseTransforms
{
    /**
     * Holds only the built-in transforms; a register call on it changes what every caller that
     * shares this instance gets.
     */
    public static final BaseTransforms defaultInstance = new BaseTransforms();

    /**
     * Keys are the strings built by key, values the transforms; a second register for the same
     * pair replaces the first.
     */
    private final Map m_transforms = new HashMap();

    public BaseTransforms()
    {
        registerDefaults();
    }

    /**
     * The built-in transforms, plus those listed in the resource
     * <code>resourceName</code> found relative to <code>relativeClass</code>, when it exists.
     */
    public BaseTransforms(Class relativeClass, String resourceName)
    {
        // The built-ins go in first so that a resource line for the same class pair overrides
        // them; a resource that cannot be found leaves only the built-ins.
        this();
        if (relativeClass != null && resourceName != null)
        {
            InputStream in = relativeClass.getResourceAsStream(resourceName);
            if (in != null)
                load(in, relativeClass.getClassLoader());
        }
    }

    private void registerDefaults()
    {
        // Double and Float get a ValueOfTransform in this loop, but the two register calls just
        // below replace them, because they put under the same key.
        Class[] parsed = {Double.class, Float.class, Integer.class, Long.class, Short.class, Byte.class,
                          Boolean.class, BigDecimal.class, BigInteger.class};
        for (int i = 0; i < parsed.length; i++)
            register(String.class, parsed[i], new ValueOfTransform(parsed[i]));
        register(String.class, Double.class, new StringToDoubleTransform());
        register(String.class, Float.class, new StringToFloatTransform());
        register(String.class, Character.class, new CharacterTransform());
        register(String.class, java.util.Date.class, new StringToDateTransform());
        register(String.class, java.sql.Date.class, new StringToSQLDateTransform());
        register(String.class, java.sql.Time.class, new StringToSQLTimeTransform());
        register(String.class, java.sql.Timestamp.class, new StringToSQLTimestampTransform());
        // Wraps the text in a one-element array; the cast fails for anything not a String.
        register(String.class, String[].class, value -> new String[] {(String) value});
        // Registered under Object, so lookupTransform can reach it for any source class when the
        // target is String.
        register(Object.class, String.class, ObjectToStringTransform.defaultInstance);
    }

    private void load(InputStream in, ClassLoader loader)
    {
        // The reader closes the stream when done; text is read as UTF-8. Lines are trimmed, then
        // blank and # lines skipped, and each other line must split on runs of whitespace into
        // exactly three class names.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = r.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                String[] parts = line.split("\\s+");
                if (parts.length != 3)
                    throw new IllegalArgumentException("Bad transform entry: " + line);
                // Classes are loaded and initialized through the given loader; the transform class
                // needs a no-argument constructor.
                Class from = Class.forName(parts[0], true, loader);
                Class to = Class.forName(parts[1], true, loader);
                Object t = Class.forName(parts[2], true, loader).getDeclaredConstructor().newInstance();
                register(from, to, (TransformInterface) t);
            }
        }
        catch (IOException | ReflectiveOperationException e)
        {
            // Any read or reflection failure ends the constructor with this exception, so one bad
            // line keeps the registry from being built.
            throw new IllegalArgumentException("Cannot read the transforms: " + e, e);
        }
    }

    /** Adds (or replaces) the transform from <code>from</code> values to <code>to</code> values. */
    public void register(Class from, Class to, TransformInterface transform)
    {
        // Only the target is mapped to its wrapper; the source class is used by name as given.
        m_transforms.put(key(from, wrapper(to)), transform);
    }

    private static String key(Class from, Class to)
    {
        // For example String and Double give "java.lang.String->java.lang.Double".
        return from.getName() + "->" + to.getName();
    }

    private static Class wrapper(Class c)
    {
        // Non-primitive classes and null come back unchanged, as does void, which matches none of
        // the tests below.
        if (c == null || !c.isPrimitive())
            return c;
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == long.class) return Long.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == boolean.class) return Boolean.class;
        if (c == char.class) return Character.class;
        return c;
    }

    /**
     * Returns the transform from values of class <code>from</code> (or of one of its
     * superclasses or interfaces) to values of class <code>to</code>, or null.
     */
    public TransformInterface lookupTransform(Class from, Class to)
    {
        if (from == null || to == null)
            return null;
        to = wrapper(to);
        // Each class in the chain is tried under its own key first, then under each interface it
        // declares itself. For a java.sql.Timestamp to String, Timestamp and java.util.Date have
        // no entry, nor do their declared interfaces, and the walk reaches Object, which has.
        for (Class c = wrapper(from); c != null; c = c.getSuperclass())
        {
            TransformInterface t = (TransformInterface) m_transforms.get(key(c, to));
            if (t != null)
                return t;
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++)
            {
                t = (TransformInterface) m_transforms.get(key(interfaces[i], to));
                if (t != null)
                    return t;
            }
        }
        // Needed when the source is an interface: its getSuperclass is null, so the walk never
        // reaches Object.
        return (TransformInterface) m_transforms.get(key(Object.class, to));
    }

    public boolean isTransformable(Class from, Class to)
    {
        return lookupTransform(from, to) != null;
    }

    /**
     * Returns the value as an object of class <code>to</code>: itself when it already
     * is one, null for null, else the result of the registered transform.
     * @throws TransformException when there is no transform or it fails
     */
    public Object transform(Object value, Class to) throws TransformException
    {
        if (value == null)
            return null;
        Class target = wrapper(to);
        // Because target is the wrapper, transform(Integer.valueOf(7), int.class) returns the
        // value itself; transform("42", int.class) looks up String to Integer and gets Integer 42.
        if (target.isInstance(value))
            return value;
        TransformInterface t = lookupTransform(value.getClass(), target);
        if (t == null)
            throw new TransformException("No transform from " + value.getClass().getName() + " to " + target.getName());
        return t.transform(value);
    }

    /** Text to a class that reads itself through a static valueOf(String) or a String constructor. */
    private static final class ValueOfTransform implements TransformInterface
    {
        private final Class m_target;

        ValueOfTransform(Class target)
        {
            m_target = target;
        }

        public Object transform(Object value) throws TransformException
        {
            // Trimmed, so " 12 " reads as 12.
            String s = value == null ? null : value.toString().trim();
            try
            {
                if (m_target == Boolean.class)
                {
                    // Strict check: Boolean.valueOf alone would give false for any other text,
                    // such as "yes".
                    if (!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s))
                        throw new TransformException("Not a boolean: " + value);
                    return Boolean.valueOf(s);
                }
                try
                {
                    // Only a public static valueOf(String) is used; BigDecimal and BigInteger have
                    // none, so they fall through to their String constructor.
                    Method m = m_target.getMethod("valueOf", String.class);
                    if (Modifier.isStatic(m.getModifiers()))
                        return m.invoke(null, s);
                }
                catch (NoSuchMethodException e)
                {
                    // use the constructor
                }
                Constructor c = m_target.getConstructor(String.class);
                return c.newInstance(s);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the failure thrown inside valueOf or the constructor, e.g. the
                // NumberFormatException for "4x".
                throw new TransformException("Cannot read " + m_target.getName() + " from: " + value, e.getCause());
            }
            catch (ReflectiveOperationException e)
            {
                throw new TransformException("Cannot read " + m_target.getName() + " from: " + value, e);
            }
        }
    }

    private static final class CharacterTransform implements TransformInterface
    {
        public Object transform(Object value) throws TransformException
        {
            String s = value == null ? "" : value.toString();
            // Null becomes the empty text, so null, "" and "ab" all fail; only a single character
            // passes.
            if (s.length() != 1)
                throw new TransformException("Not one character: " + value);
            return Character.valueOf(s.charAt(0));
        }
    }
}
