package com.ralnoro.graphics.util.gtk;

/**
 * A hierarchy of an OLAP data set used to group the members of a graph.
 */
public class OLAPLevelVariable {

    private final String hierarchyName;
    private final String hierarchyLabel;
    private final int axisNumber;
    private final int position;

    /**
     * @param hierarchyName the unique hierarchy name, as "[Geography]"
     * @param hierarchyLabel the label of the hierarchy, or null for its name
     * @param axisNumber the axis that holds the hierarchy
     * @param position the index of its element in the tuples of the axis
     */
    public OLAPLevelVariable(String hierarchyName, String hierarchyLabel, int axisNumber, int position) {
        this.hierarchyName = hierarchyName;
        this.hierarchyLabel = hierarchyLabel;
        this.axisNumber = axisNumber;
        this.position = position;
    }

    /** @return the name of the hierarchy without brackets: "[Geography]" gives "Geography" */
    public String getLabel() {
        return stripBrackets(hierarchyName);
    }

    /** @return the label of the hierarchy shown to users */
    public String getHierachyLabel() {
        return hierarchyLabel != null ? hierarchyLabel : getLabel();
    }

    public int getAxisNumber() {
        return axisNumber;
    }

    public int getPosition() {
        return position;
    }

    /** "[a].[b]" gives "a", "x" gives "x". */
    static String stripBrackets(String name) {
        if (name == null) {
            return null;
        }
        int start = name.indexOf('[');
        int end = name.indexOf(']', start + 1);
        if (start >= 0 && end > start) {
            return name.substring(start + 1, end);
        }
        return name;
    }

    public String toString() {
        return hierarchyName;
    }
}
