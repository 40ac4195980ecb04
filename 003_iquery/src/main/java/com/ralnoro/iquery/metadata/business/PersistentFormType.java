package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The shared body of the business model's typesafe enumerations: a value is known by its
 * persistent form, the values of each class are kept in declaration order, and a value read
 * back from a stream is the declared instance.
 */
abstract class PersistentFormType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Map s_valuesByClass = new HashMap();

    private final String _persistentForm;

    PersistentFormType(String persistentForm)
    {
        _persistentForm = persistentForm;
        valueList(getClass()).add(this);
    }

    private static List valueList(Class type)
    {
        synchronized (s_valuesByClass)
        {
            List values = (List) s_valuesByClass.get(type);
            if (values == null)
            {
                values = new ArrayList();
                s_valuesByClass.put(type, values);
            }
            return values;
        }
    }

    /** All the values of the class, in declaration order. */
    static List values(Class type)
    {
        return Collections.unmodifiableList(valueList(type));
    }

    /** The value of the class with the persistent form, or null. */
    static PersistentFormType fromPersistentForm(Class type, String persistentForm)
    {
        for (Iterator it = valueList(type).iterator(); it.hasNext();)
        {
            PersistentFormType value = (PersistentFormType) it.next();
            if (value._persistentForm.equals(persistentForm))
                return value;
        }
        return null;
    }

    public String getPersistentForm()
    {
        return _persistentForm;
    }

    Object readResolve()
    {
        return fromPersistentForm(getClass(), _persistentForm);
    }

    public String toString()
    {
        return _persistentForm;
    }
}
