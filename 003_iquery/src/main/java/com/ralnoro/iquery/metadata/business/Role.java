package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.StructureOfData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The role of a result item in a query: on an axis (rows, columns, pages), in the
 * background (the slicer of an OLAP query) or hidden (used but not returned).
 */
public final class Role implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final Role COLUMN = new Role("COLUMN");

    public static final Role ROW = new Role("ROW");

    public static final Role PAGE = new Role("PAGE");

    public static final Role BACKGROUND = new Role("BACKGROUND");

    public static final Role HIDDEN = new Role("HIDDEN");

    private final String m_name;

    private Role(String name)
    {
        m_name = name;
        s_values.add(this);
    }

    public static List values()
    {
        return Collections.unmodifiableList(s_values);
    }

    public static Role fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            Role role = (Role) it.next();
            if (role.m_name.equals(name))
                return role;
        }
        return null;
    }

    /**
     * True when items of the role are part of the query's output: the axes of an OLAP query
     * (columns, rows, pages) or the columns and rows of a relational one. Background and
     * hidden items only take part in the computation.
     */
    public static boolean isOutputResultRole(BusinessQuery query, Role role)
    {
        if (role == null)
            return false;
        if (role == COLUMN || role == ROW)
            return true;
        if (role == PAGE)
            return query == null || query.getStructure() == StructureOfData.OLAP || query.getStructure() == StructureOfData.UNKNOWN;
        return false;
    }

    public String getPersistentForm()
    {
        return m_name;
    }

    private Object readResolve()
    {
        return fromPersistentForm(m_name);
    }

    public String toString()
    {
        return m_name;
    }

    /** The name of the role for users, in the locale. */
    public String toString(Locale locale)
    {
        return IQMetadataResourceBundle.getStringResource("Role." + m_name + ".txt", locale);
    }
}
