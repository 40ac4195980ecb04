/*
 * Three shared instances describe, as two flags, which kinds of resource an expression text may
 * name. Each converts to and from a persistent name, and readResolve returns the matching shared
 * instance after deserialization.
 */
package com.ralnoro.iquery.metadata.expr;

import java.io.Serializable;

/**
 * Which resources the text of an expression may name: business items, physical resources
 * (columns, OLAP objects), or both.
 */
public final class ResourceScope implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final ResourceScope BUSINESS_SCOPE = new ResourceScope("BUSINESS", true, false);

    public static final ResourceScope PHYSICAL_SCOPE = new ResourceScope("PHYSICAL", false, true);

    public static final ResourceScope BUSINESS_AND_PHYSICAL_SCOPE = new ResourceScope("BUSINESS_AND_PHYSICAL", true, true);

    private final String _name;

    private final boolean _business;

    private final boolean _physical;

    private ResourceScope(String name, boolean business, boolean physical)
    {
        _name = name;
        _business = business;
        _physical = physical;
    }

    public boolean includesBusinessItems()
    {
        return _business;
    }

    public boolean includesPhysicalResources()
    {
        return _physical;
    }

    public String getPersistentForm()
    {
        return _name;
    }

    public static ResourceScope fromPersistentForm(String name)
    {
        // Names match case-sensitively, and any name other than BUSINESS or PHYSICAL, null
        // included, gives BUSINESS_AND_PHYSICAL_SCOPE, so unknown text widens the scope instead of
        // failing.
        if (BUSINESS_SCOPE._name.equals(name))
            return BUSINESS_SCOPE;
        if (PHYSICAL_SCOPE._name.equals(name))
            return PHYSICAL_SCOPE;
        return BUSINESS_AND_PHYSICAL_SCOPE;
    }

    private Object readResolve()
    {
        // As a result, a deserialized scope is the same object as the constant with its name and
        // can be compared by identity.
        return fromPersistentForm(_name);
    }

    public String toString()
    {
        return _name;
    }
}
