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
    private final OLAPDataSet m_dataSet;
    private final int m_axisNumber;
    private final List m_tuples = new ArrayList();
    private String[] m_dimensionNames;
    private String[] m_hierarchyNames;
    private String[] m_levelNames;
    private String[] m_headers;
    private boolean m_laidOut = true;

    Axis(OLAPDataSet dataSet, int axisNumber) {
        m_dataSet = dataSet;
        m_axisNumber = axisNumber;
    }

    /** Appends a tuple of the given elements. */
    public Tuple addTuple(TupleElement[] elements) {
        TupleElement[] copy = new TupleElement[elements.length];
        System.arraycopy(elements, 0, copy, 0, elements.length);
        Tuple tuple = new Tuple(this, m_tuples.size(), copy);
        for (int i = 0; i < copy.length; i++) {
            copy[i].setTuple(tuple);
            copy[i].setTupleElementIndex(i);
        }
        m_tuples.add(tuple);
        m_laidOut = false;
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
        return m_axisNumber;
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return m_dataSet;
    }

    public int getTupleCount() {
        return m_tuples.size();
    }

    public TupleInterface[] getTuples(int start, int count) {
        layout();
        int from = Math.max(0, Math.min(start, m_tuples.size()));
        int to = count < 0 ? m_tuples.size() : Math.min(m_tuples.size(), from + count);
        List slice = m_tuples.subList(from, to);
        return (TupleInterface[]) slice.toArray(new TupleInterface[slice.size()]);
    }

    public int getMaximumTupleDepth() {
        int depth = 0;
        for (int i = 0; i < m_tuples.size(); i++) {
            depth = Math.max(depth, ((Tuple) m_tuples.get(i)).getTupleDepth());
        }
        return depth;
    }

    public String[] getDimensionNames() {
        layout();
        return (String[]) m_dimensionNames.clone();
    }

    public String[] getHierarchyNames() {
        layout();
        return (String[]) m_hierarchyNames.clone();
    }

    public String[] getUniqueLevelNames() {
        layout();
        return (String[]) m_levelNames.clone();
    }

    public String[] getAxisHeaders() {
        layout();
        return (String[]) m_headers.clone();
    }

    /** Numbers the tuples, shares the leading elements of runs of tuples and names the positions. */
    synchronized void layout() {
        if (m_laidOut && m_levelNames != null) {
            return;
        }
        m_laidOut = true;
        Tuple previous = null;
        for (int i = 0; i < m_tuples.size(); i++) {
            Tuple tuple = (Tuple) m_tuples.get(i);
            tuple.setTupleIndex(i);
            boolean same = previous != null;
            for (int p = 0; p < tuple.m_elements.length; p++) {
                TupleElement element = tuple.m_elements[p];
                if (same && p < previous.m_elements.length && sameMember(previous.m_elements[p], element)) {
                    TupleElement shared = previous.m_elements[p];
                    shared.setMaximumCoordinate(i);
                    tuple.m_elements[p] = shared;
                } else {
                    same = false;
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
        Set withDescendants = new HashSet();
        for (int i = 0; i < m_tuples.size(); i++) {
            TupleElement[] elements = ((Tuple) m_tuples.get(i)).m_elements;
            for (int p = 0; p < elements.length; p++) {
                Member member = elements[p].getMember();
                for (Member m = member == null ? null : member.getParentMember(); m != null; m = m.getParentMember()) {
                    withDescendants.add(m);
                }
            }
        }
        for (int i = 0; i < m_tuples.size(); i++) {
            TupleElement[] elements = ((Tuple) m_tuples.get(i)).m_elements;
            for (int p = 0; p < elements.length; p++) {
                if (elements[p].getMember() != null) {
                    elements[p].setDrilledDown(withDescendants.contains(elements[p].getMember()));
                }
            }
        }
    }

    private void namePositions() {
        int depth = getMaximumTupleDepth();
        m_dimensionNames = new String[depth];
        m_hierarchyNames = new String[depth];
        m_levelNames = new String[depth];
        m_headers = new String[depth];
        for (int p = 0; p < depth; p++) {
            TupleElement chosen = null;
            for (int i = 0; i < m_tuples.size(); i++) {
                TupleElement[] elements = ((Tuple) m_tuples.get(i)).m_elements;
                if (p < elements.length) {
                    if (chosen == null) {
                        chosen = elements[p];
                    }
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
        Level level = element.getMember() != null ? (Level) element.getMember().getLevel()
                : m_dataSet.getMetadata().findLevel(element.getUniqueLevelName());
        if (level != null) {
            Hierarchy hierarchy = (Hierarchy) level.getHierarchy();
            Dimension dimension = (Dimension) hierarchy.getDimension();
            m_dimensionNames[p] = dimension.getName();
            m_hierarchyNames[p] = hierarchy.getUniqueName();
            m_levelNames[p] = level.getUniqueName();
            m_headers[p] = dimension.getType() == DimensionInterface.TYPE_MEASURE ? dimension.getLabel() : level.getLabel();
            return;
        }
        String levelName = element.getUniqueLevelName();
        String[] parts = Metadata.splitUniqueName(levelName);
        m_levelNames[p] = levelName == null ? "" : levelName;
        if (parts.length >= 3) {
            m_dimensionNames[p] = parts[0];
            m_hierarchyNames[p] = "[" + parts[0] + "].[" + parts[1] + "]";
            m_headers[p] = parts[parts.length - 1];
        } else if (parts.length == 2) {
            m_dimensionNames[p] = parts[0];
            m_hierarchyNames[p] = "[" + parts[0] + "]";
            m_headers[p] = parts[1];
        } else {
            m_dimensionNames[p] = m_levelNames[p];
            m_hierarchyNames[p] = m_levelNames[p];
            m_headers[p] = m_levelNames[p];
        }
    }

    public String toString() {
        return "Axis[" + m_axisNumber + ", " + m_tuples.size() + " tuples]";
    }
}
