package com.ralnoro.swing.visuals.olaptableview;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An area of the data cells of an OLAP table that gets its own cell renderer (format).
 * The area is given by the members that the cells' column tuples and row tuples must
 * hold, and by a measure: a cell is in the area when its column tuple holds every column
 * member, its row tuple every row member, and its measure (when the area names one) is
 * the area's measure. Members and the measure are matched on their unique names or
 * their plain names. An area with no members and no measure holds every cell.
 */
public class OLAPTableFormatArea implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String[] columnMembers;
    private final String[] rowMembers;
    private final String measure;

    /**
     * @param area    area[0] the column members, area[1] the row members (either may be
     *                missing or null, meaning any)
     * @param measure the measure of the area, or null for any
     */
    public OLAPTableFormatArea(String[][] area, String measure)
    {
        // A null or short array leaves the missing side without members, so it matches any tuple.
        this(area != null && area.length > 0 ? area[0] : null, area != null && area.length > 1 ? area[1] : null, measure);
    }

    public OLAPTableFormatArea(String[] columnMembers, String[] rowMembers, String measure)
    {
        // The member arrays are copied, so later changes to the caller's arrays cannot change the
        // area or its equals and hashCode.
        this.columnMembers = columnMembers == null ? new String[0] : columnMembers.clone();
        this.rowMembers = rowMembers == null ? new String[0] : rowMembers.clone();
        this.measure = measure;
    }

    /**
     * @param columnNames the names (unique and plain) of the column tuple's members
     * @param rowNames    the names of the row tuple's members
     * @param measureNames the names of the cell's measure, empty when it has none
     */
    public boolean contains(java.util.Collection columnNames, java.util.Collection rowNames,
                            java.util.Collection measureNames)
    {
        // Empty member lists pass every check, and a null measure matches any cell, including one
        // with no measure.
        for (int i = 0; i < columnMembers.length; i++)
            if (!columnNames.contains(columnMembers[i]))
                return false;
        for (int i = 0; i < rowMembers.length; i++)
            if (!rowNames.contains(rowMembers[i]))
                return false;
        return measure == null || measureNames.contains(measure);
    }

    /** @return how specific the area is: the number of members and measure it names */
    public int getSpecificity()
    {
        // An area with 2 column members, 1 row member and a measure scores 4.
        return columnMembers.length + rowMembers.length + (measure == null ? 0 : 1);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof OLAPTableFormatArea))
            return false;
        OLAPTableFormatArea a = (OLAPTableFormatArea) o;
        return Arrays.equals(columnMembers, a.columnMembers) && Arrays.equals(rowMembers, a.rowMembers)
               && (measure == null ? a.measure == null : measure.equals(a.measure));
    }

    public int hashCode()
    {
        // This uses the same fields as equals, so equal areas hash alike.
        return Arrays.hashCode(columnMembers) * 31 + Arrays.hashCode(rowMembers) + (measure == null ? 0 : measure.hashCode());
    }

    public String toString()
    {
        return "OLAPTableFormatArea[columns=" + Arrays.asList(columnMembers) + ",rows=" + Arrays.asList(rowMembers)
               + ",measure=" + measure + "]";
    }
}
