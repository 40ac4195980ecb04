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

    private final String m_name;

    private final boolean m_business;

    private final boolean m_physical;

    private ResourceScope(String name, boolean business, boolean physical)
    {
        m_name = name;
        m_business = business;
        m_physical = physical;
    }

    public boolean includesBusinessItems()
    {
        return m_business;
    }

    public boolean includesPhysicalResources()
    {
        return m_physical;
    }

    public String getPersistentForm()
    {
        return m_name;
    }

    public static ResourceScope fromPersistentForm(String name)
    {
        if (BUSINESS_SCOPE.m_name.equals(name))
            return BUSINESS_SCOPE;
        if (PHYSICAL_SCOPE.m_name.equals(name))
            return PHYSICAL_SCOPE;
        return BUSINESS_AND_PHYSICAL_SCOPE;
    }

    private Object readResolve()
    {
        return fromPersistentForm(m_name);
    }

    public String toString()
    {
        return m_name;
    }
}
