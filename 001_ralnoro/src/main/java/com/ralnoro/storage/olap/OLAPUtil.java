package com.ralnoro.storage.olap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers over OLAP result sets: cell ordinals and the elements of one header level.
 */
public class OLAPUtil {

    /**
     * Only static helpers; no instances.
     */
    private OLAPUtil() {
    }

    /**
     * The ordinal of the cell at the given coordinates: <code>coordinates[i]</code> is the tuple
     * index on axis number i. Axis 0 varies fastest, so with columns on axis 0 and rows on axis 1
     * the ordinal is <code>row * columnCount + column</code>. The slicer axis does not count.
     */
    public static int calculateCellOrdinal(ResultSetMetadataInterface metadata, int[] coordinates)
            throws OLAPException {
        int ordinal = 0;
        int multiplier = 1;
        // For example, with 3 columns and 4 rows, coordinates {1, 2} give 1 + 2 * 3 = 7.
        for (int axisNumber = 0; axisNumber < coordinates.length; axisNumber++) {
            AxisInterface axis = metadata.getAxis(axisNumber);
            if (axis == null) {
                // Coordinates past the last axis of the metadata are ignored.
                break;
            }
            int count = axis.getTupleCount();
            int coordinate = coordinates[axisNumber];
            // An axis that reports no tuples is checked only for negative coordinates, and it
            // multiplies by 1.
            if (coordinate < 0 || (count > 0 && coordinate >= count)) {
                throw new OLAPException("Coordinate " + coordinate + " is outside axis " + axisNumber
                        + " (" + count + " tuples)");
            }
            ordinal += coordinate * multiplier;
            multiplier *= Math.max(count, 1);
        }
        return ordinal;
    }

    /** The distinct elements shown at header position <code>level</code> of the tuples. */
    public static TupleElementInterface[] getTupleElementsForLevel(int level, TupleInterface[] tuples)
            throws OLAPException {
        return getTupleElementsForLevel(level, tuples, false, -1);
    }

    /**
     * The elements shown at header position <code>level</code> (the sum of the spans of the
     * elements before it) of the first <code>count</code> tuples (-1: all), without repeats of
     * the same member unless <code>includeDuplicates</code>.
     */
    public static TupleElementInterface[] getTupleElementsForLevel(int level, TupleInterface[] tuples,
            boolean includeDuplicates, int count) throws OLAPException {
        List elements = new ArrayList();
        Set names = new HashSet();
        int n = tuples == null ? 0 : tuples.length;
        // A count of -1, or a count above the number of tuples, takes all of them.
        if (count >= 0 && count < n) {
            n = count;
        }
        for (int i = 0; i < n; i++) {
            TupleElementInterface[] tupleElements = tuples[i].getElements(0, -1);
            int position = 0;
            for (int j = 0; j < tupleElements.length; j++) {
                // Elements of span 0 take no header position, so they are passed over. For
                // example, spans {2, 1} put the second element at level 2.
                if (position == level && tupleElements[j].getSpan() > 0) {
                    TupleElementInterface element = tupleElements[j];
                    // Repeats are judged by name, and the first element of a name is kept.
                    if (includeDuplicates || names.add(element.getName())) {
                        elements.add(element);
                    }
                    break;
                }
                position += tupleElements[j].getSpan();
                // Past the level: this tuple shows nothing at that position.
                if (position > level) {
                    break;
                }
            }
        }
        return (TupleElementInterface[]) elements.toArray(new TupleElementInterface[elements.size()]);
    }

    /** True for the level that holds a hierarchy's "All" member. */
    public static boolean isAllLevel(LevelInterface level) throws OLAPException {
        return level != null && level.getType() == LevelInterface.TYPE_ALL;
    }
}
