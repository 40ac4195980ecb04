package com.ralnoro.dataselectors.filters.timebased;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shared part of TimePeriod and TimePeriodType: a named value whose texts are the
 * bundle's keys prefix + name + suffix, the values of each class kept in declaration order
 * to be found by name or label, and a value read back from a stream being the declared one.
 */
abstract class LabelledPeriod implements Serializable
{
    static final long serialVersionUID = 1L;

    private static final Map typesByClass = new HashMap();

    private final String keyPrefix;
    private final String name;

    LabelledPeriod(String keyPrefix, String name)
    {
        this.keyPrefix = keyPrefix;
        this.name = name;
        typeList(getClass()).add(this);
    }

    private static List typeList(Class type)
    {
        synchronized (typesByClass) {
            List types = (List) typesByClass.get(type);
            if (types == null) {
                types = new ArrayList();
                typesByClass.put(type, types);
            }
            return types;
        }
    }

    public String toString()
    {
        return name;
    }

    /** The localized label, as shown in the period choosers. */
    public String getLabel()
    {
        return RB.getStringResource(keyPrefix + name + ".label.txt");
    }

    /** The text of the bundle's key prefix + name + suffix. */
    String getText(String suffix, Locale locale)
    {
        return RB.getStringResource(keyPrefix + name + suffix, locale);
    }

    static LabelledPeriod findByLabel(Class type, String label)
    {
        if (label != null) {
            for (Iterator i = typeList(type).iterator(); i.hasNext();) {
                LabelledPeriod t = (LabelledPeriod) i.next();
                if (label.equals(t.getLabel())) {
                    return t;
                }
            }
        }
        return null;
    }

    static LabelledPeriod findType(Class type, String name)
    {
        if (name != null) {
            for (Iterator i = typeList(type).iterator(); i.hasNext();) {
                LabelledPeriod t = (LabelledPeriod) i.next();
                if (name.equals(t.name)) {
                    return t;
                }
            }
        }
        return null;
    }

    static List getAvailableTypes(Class type)
    {
        return Collections.unmodifiableList(typeList(type));
    }

    Object readResolve()
    {
        LabelledPeriod t = findType(getClass(), name);
        return (t == null) ? this : t;
    }
}
