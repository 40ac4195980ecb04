/*
 * Keeps the tuples of one axis of an in-memory data set and derives, on demand, how they are
 * drawn. addTuple appends tuples and marks the axis stale; the readers getTuples and the four name
 * getters call layout first, which numbers the tuples, merges equal leading elements of
 * consecutive tuples into one shared TupleElement whose minimum and maximum coordinates span the
 * run, marks members with descendants on the axis as drilled down, and names each position. layout
 * is synchronized and reruns only after a change; getTupleCount and getMaximumTupleDepth read the
 * tuples without it.
 */
package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An axis of an in-memory data set. Tuples are appended with one of the <code>addTuple</code>
 * methods; when the axis is read, consecutive tuples that begin with the same members share
 * those elements, whose coordinates then cover the run of tuples.
 */
public class Axis implements AxisInterface {
    private final OLAPDataSet _dataSet;
    private final int _axisNumber;
    private final List _tuples = new ArrayList();
    private String[] _dimensionNames;
    private String[] _hierarchyNames;
    private String[] _levelNames;
    private String[] _headers;
    /**
     * Starts true, but layout also requires _levelNames to be set, so the first read lays out even
     * an axis with no tuples.
     */
    private boolean _laidOut = true;

    Axis(OLAPDataSet dataSet, int axisNumber) {
        _dataSet = dataSet;
        _axisNumber = axisNumber;
    }

    /** Appends a tuple of the given elements. */
    public Tuple addTuple(TupleElement[] elements) {
        TupleElement[] copy = new TupleElement[elements.length];
        // The array is copied so the caller's later writes to it do not change the tuple; the
        // elements themselves are not copied and are bound to the new tuple here.
        System.arraycopy(elements, 0, copy, 0, elements.length);
        Tuple tuple = new Tuple(this, _tuples.size(), copy);
        for (int i = 0; i < copy.length; i++) {
            copy[i].setTuple(tuple);
            copy[i].setTupleElementIndex(i);
        }
        _tuples.add(tuple);
        // Any append makes the next read lay out every tuple again.
        _laidOut = false;
        return tuple;
    }

    /** Appends a tuple showing the given cube members, one per position. */
    public Tuple addTuple(Member[] members) {
        TupleElement[] elements = new TupleElement[members.length];
        for (int i = 0; i < members.length; i++) {
            elements[i] = new TupleElement(members[i]);
        }
        return addTuple(elements);
    }

    public int getAxisNumber() {
        return _axisNumber;
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return _dataSet;
    }

    public int getTupleCount() {
        return _tuples.size();
    }

    public TupleInterface[] getTuples(int start, int count) {
        layout();
        // Clamping example: with 10 tuples, start 8 and count 5 give tuples 8 and 9; a negative
        // count means to the end; a start past the end gives an empty array.
        int from = Math.max(0, Math.min(start, _tuples.size()));
        int to = count < 0 ? _tuples.size() : Math.min(_tuples.size(), from + count);
        List slice = _tuples.subList(from, to);
        return (TupleInterface[]) slice.toArray(new TupleInterface[slice.size()]);
    }

    public int getMaximumTupleDepth() {
        int depth = 0;
        for (int i = 0; i < _tuples.size(); i++) {
            depth = Math.max(depth, ((Tuple) _tuples.get(i)).getTupleDepth());
        }
        return depth;
    }

    public String[] getDimensionNames() {
        layout();
        return _dimensionNames.clone();
    }

    public String[] getHierarchyNames() {
        layout();
        return _hierarchyNames.clone();
    }

    public String[] getUniqueLevelNames() {
        layout();
        return _levelNames.clone();
    }

    public String[] getAxisHeaders() {
        layout();
        return _headers.clone();
    }

    /** Numbers the tuples, shares the leading elements of runs of tuples and names the positions. */
    synchronized void layout() {
        // Skips work when nothing was appended since the last layout and the names exist.
        if (_laidOut && _levelNames != null) {
            return;
        }
        _laidOut = true;
        Tuple previous = null;
        for (int i = 0; i < _tuples.size(); i++) {
            Tuple tuple = (Tuple) _tuples.get(i);
            tuple.setTupleIndex(i);
            // Sharing is tried only from the second tuple on, and once a position differs every
            // later position of the tuple gets its own element: for (A,X),(B,X) the second X is
            // not merged and covers only coordinate 1.
            boolean same = previous != null;
            for (int p = 0; p < tuple._elements.length; p++) {
                TupleElement element = tuple._elements[p];
                if (same && p < previous._elements.length && sameMember(previous._elements[p], element)) {
                    TupleElement shared = previous._elements[p];
                    // The shared element keeps the minimum coordinate of the first tuple in the
                    // run and grows its maximum to this tuple, e.g. (A,X),(A,Y) gives A
                    // coordinates 0..1.
                    shared.setMaximumCoordinate(i);
                    tuple._elements[p] = shared;
                } else {
                    same = false;
                    // A run starts here; resetting tuple, index and coordinates also clears values
                    // left from an earlier layout.
                    element.setTuple(tuple);
                    element.setTupleElementIndex(p);
                    element.setMinimumCoordinate(i);
                    element.setMaximumCoordinate(i);
                }
            }
            previous = tuple;
        }
        markDrilledDown();
        namePositions();
    }

    private static boolean sameMember(TupleElement e1, TupleElement e2) {
        // an element spanning more positions (an expanded member's own row) is not shared with its children's
        return e1 == e2 || (e1.getName() != null && e1.getName().equals(e2.getName()) && e1.getSpan() == e2.getSpan());
    }

    /** An element made from a member is drilled down when a descendant of the member is on the axis. */
    private void markDrilledDown() {
        // Collects every ancestor of every member on the axis; a member in this set has a
        // descendant shown.
        Set withDescendants = new HashSet();
        for (int i = 0; i < _tuples.size(); i++) {
            TupleElement[] elements = ((Tuple) _tuples.get(i))._elements;
            for (int p = 0; p < elements.length; p++) {
                Member member = elements[p].getMember();
                for (Member m = member == null ? null : member.getParentMember(); m != null; m = m.getParentMember()) {
                    withDescendants.add(m);
                }
            }
        }
        for (int i = 0; i < _tuples.size(); i++) {
            TupleElement[] elements = ((Tuple) _tuples.get(i))._elements;
            for (int p = 0; p < elements.length; p++) {
                if (elements[p].getMember() != null) {
                    // Elements not made from a member keep whatever drilled-down flag they had.
                    elements[p].setDrilledDown(withDescendants.contains(elements[p].getMember()));
                }
            }
        }
    }

    private void namePositions() {
        // One slot per position up to the deepest tuple, so shorter tuples leave deeper positions
        // to others.
        int depth = getMaximumTupleDepth();
        _dimensionNames = new String[depth];
        _hierarchyNames = new String[depth];
        _levelNames = new String[depth];
        _headers = new String[depth];
        for (int p = 0; p < depth; p++) {
            TupleElement chosen = null;
            for (int i = 0; i < _tuples.size(); i++) {
                TupleElement[] elements = ((Tuple) _tuples.get(i))._elements;
                if (p < elements.length) {
                    if (chosen == null) {
                        chosen = elements[p];
                    }
                    // Each position is named from the first element that is neither total nor
                    // subtotal; if all are, the first element at that position is used.
                    if (elements[p].getType() != TupleElementType.TOTAL
                            && elements[p].getType() != TupleElementType.SUBTOTAL) {
                        chosen = elements[p];
                        break;
                    }
                }
            }
            namePosition(p, chosen);
        }
    }

    private void namePosition(int p, TupleElement element) {
        // The level comes from the element's member, else from a metadata lookup of its unique
        // level name.
        Level level = element.getMember() != null ? (Level) element.getMember().getLevel()
                : _dataSet.getMetadata().findLevel(element.getUniqueLevelName());
        if (level != null) {
            Hierarchy hierarchy = (Hierarchy) level.getHierarchy();
            Dimension dimension = (Dimension) hierarchy.getDimension();
            _dimensionNames[p] = dimension.getName();
            _hierarchyNames[p] = hierarchy.getUniqueName();
            _levelNames[p] = level.getUniqueName();
            // For the measures dimension the header is the dimension label, for others the level
            // label.
            _headers[p] = dimension.getType() == DimensionInterface.TYPE_MEASURE ? dimension.getLabel() : level.getLabel();
            return;
        }
        String levelName = element.getUniqueLevelName();
        String[] parts = Metadata.splitUniqueName(levelName);
        _levelNames[p] = levelName == null ? "" : levelName;
        // When no level is found the name is split: parts Time, Fiscal, Month give dimension Time,
        // hierarchy [Time].[Fiscal] and header Month; two parts give a one-part hierarchy.
        if (parts.length >= 3) {
            _dimensionNames[p] = parts[0];
            _hierarchyNames[p] = "[" + parts[0] + "].[" + parts[1] + "]";
            _headers[p] = parts[parts.length - 1];
        } else if (parts.length == 2) {
            _dimensionNames[p] = parts[0];
            _hierarchyNames[p] = "[" + parts[0] + "]";
            _headers[p] = parts[1];
        } else {
            // With fewer than two parts the whole level name, or "" for none, serves as every
            // name.
            _dimensionNames[p] = _levelNames[p];
            _hierarchyNames[p] = _levelNames[p];
            _headers[p] = _levelNames[p];
        }
    }

    public String toString() {
        return "Axis[" + _axisNumber + ", " + _tuples.size() + " tuples]";
    }
}
