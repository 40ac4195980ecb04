/*
 * Base for type-safe enums whose instances carry a name and a resource key. Labels are looked up
 * by that key and a locale, equality is fixed to identity, and subclasses find instances by name
 * through findType. Each subclass passes its own registry list to findType; the first element
 * whose toString equals the name wins, and otherwise the result is null.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.RBBase;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <code>PropertyLabelEnum</code> is a base for those classes that provide
 * type-safe enums by acting as label providers.
 * 
 */
@SASScope("ALL")
public class PropertyLabelEnum
{

    protected PropertyLabelEnum(String name, String propertyKey)
    {

        super();
        this.name = name;
        this.propertyKey = propertyKey;
    }

    /**
     * Final and delegating to Object, so two instances are equal only if they are the same object,
     * and subclasses cannot change this.
     */
    public final boolean equals(Object obj)
    {

        return super.equals(obj);
    }

    public final int hashCode()
    {

        return super.hashCode();
    }

    /**
     * @return {@link #name}
     */
    public final String getName()
    {

        return this.name;
    }

    /**
     * @return {@link #propertyKey}
     */
    public String getPropertyKey()
    {

        return this.propertyKey;
    }

    public String toString()
    {

        return this.name;
    }

    public String getLabel(Locale locale)
    {

        return RB.getStringResource(propertyKey, locale);
    }

    public String getLabel(RBBase rb, Locale locale)
    {

        return (String)rb.getResourceAsObject(propertyKey, String.class,
            locale);
    }

    protected static PropertyLabelEnum findType(List allSet, String name)
    {

        PropertyLabelEnum result = null;
        if (name != null)
        {

            for (Iterator iterator = allSet.iterator(); iterator.hasNext();)
            {

                PropertyLabelEnum type = (PropertyLabelEnum)iterator.next();
                // Compares against toString, which returns name unless a subclass overrides it;
                // matching is case-sensitive, and the first match ends the loop.
                if (name.equals(type.toString()))
                {

                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    private final String name;

    private final String propertyKey;

}
