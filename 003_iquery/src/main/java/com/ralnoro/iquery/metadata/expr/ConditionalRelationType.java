/*
 * Two shared instances, AND and OR, stand for the ways two conditions join. Each converts to and
 * from its keyword text, and readResolve maps a deserialized copy back onto the matching shared
 * instance, so identity checks against AND and OR still hold.
 */
package com.ralnoro.iquery.metadata.expr;

import java.io.Serializable;

/**
 * How two conditions combine: AND or OR.
 */
public final class ConditionalRelationType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final ConditionalRelationType AND = new ConditionalRelationType("AND");

    public static final ConditionalRelationType OR = new ConditionalRelationType("OR");

    private final String _name;

    private ConditionalRelationType(String name)
    {
        _name = name;
    }

    public static ConditionalRelationType fromPersistentForm(String name)
    {
        // Matching ignores case, so "and" or "And" gives AND; any other text, null included, gives
        // null.
        if (OR._name.equalsIgnoreCase(name))
            return OR;
        if (AND._name.equalsIgnoreCase(name))
            return AND;
        return null;
    }

    public String getPersistentForm()
    {
        return _name;
    }

    private Object readResolve()
    {
        return fromPersistentForm(_name);
    }

    /** The keyword: AND or OR. */
    public String toString()
    {
        return _name;
    }
}
