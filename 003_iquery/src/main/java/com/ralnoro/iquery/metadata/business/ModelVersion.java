package com.ralnoro.iquery.metadata.business;

/**
 * The versions of the XML form of business models. Version 1 holds every object inline
 * under named subelements; version 2 (9.2M3 and later) writes shared objects once and
 * refers to them by ID.
 */
public final class ModelVersion implements Comparable
{
    public static final ModelVersion VERSION_1 = new ModelVersion(1, "1");

    public static final ModelVersion VERSION_92M3 = new ModelVersion(2, "2");

    public static final ModelVersion VERSION_CURRENT = VERSION_92M3;

    private final int _order;

    private final String _persistentForm;

    private ModelVersion(int order, String persistentForm)
    {
        _order = order;
        _persistentForm = persistentForm;
    }

    public String getPersistentForm()
    {
        return _persistentForm;
    }

    public boolean isAtLeast(ModelVersion other)
    {
        return other == null || _order >= other._order;
    }

    public int compareTo(Object o)
    {
        return _order - ((ModelVersion) o)._order;
    }

    /** The version written as the given text; no text means version 1. */
    public static ModelVersion fromPersistentForm(String text)
    {
        if (text == null || text.trim().length() == 0)
            return VERSION_1;
        if (text.trim().equals(VERSION_1._persistentForm))
            return VERSION_1;
        return VERSION_92M3;
    }

    public String toString()
    {
        return _persistentForm;
    }
}
