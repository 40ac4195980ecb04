package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.StructureOfData;

import java.util.List;
import java.util.Locale;

/**
 * The role of a result item in a query: on an axis (rows, columns, pages), in the
 * background (the slicer of an OLAP query) or hidden (used but not returned).
 */
public final class Role extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final Role COLUMN = new Role("COLUMN");

    public static final Role ROW = new Role("ROW");

    public static final Role PAGE = new Role("PAGE");

    public static final Role BACKGROUND = new Role("BACKGROUND");

    public static final Role HIDDEN = new Role("HIDDEN");

    private Role(String name)
    {
        super(name);
    }

    public static List values()
    {
        return values(Role.class);
    }

    public static Role fromPersistentForm(String name)
    {
        return (Role) fromPersistentForm(Role.class, name);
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

    /** The name of the role for users, in the locale. */
    public String toString(Locale locale)
    {
        return IQMetadataResourceBundle.getStringResource("Role." + getPersistentForm() + ".txt", locale);
    }
}
