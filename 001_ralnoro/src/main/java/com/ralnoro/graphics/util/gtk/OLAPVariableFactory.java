package com.ralnoro.graphics.util.gtk;

import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeInfo;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads the hierarchies, members and measures of the result of an OLAP data
 * set for graphs: level variables of its hierarchies and trees of the members
 * of hierarchies, nested by level.
 */
public class OLAPVariableFactory {

    private final OLAPDataSetInterface data;

    public OLAPVariableFactory(OLAPDataSetInterface data) {
        this.data = data;
    }

    /**
     * @param axisNumber 0 for columns, 1 for rows
     * @return the hierarchy names of the axis (empty when it has none), but for the measures
     */
    public List getHeirarchyNames(int axisNumber) throws OLAPException {
        List names = new ArrayList();
        AxisInterface[] axes = data.getResultSetMetadata().getAxes(0, -1);
        for (int i = 0; i < axes.length; i++) {
            if (axes[i].getAxisNumber() == axisNumber) {
                String[] h = axes[i].getHierarchyNames();
                TupleInterface[] first = axes[i].getTuples(0, 1);
                for (int j = 0; h != null && j < h.length; j++) {
                    if (first.length == 0 || first[0].getElement(j).getType() != TupleElementType.MEASURE) {
                        names.add(h[j]);
                    }
                }
            }
        }
        return names;
    }

    /** @return the names of the measures of the result, in order */
    public List getMeasureNames() throws OLAPException {
        List names = new ArrayList();
        AxisInterface[] axes = data.getResultSetMetadata().getAxes(0, -1);
        for (int i = 0; i < axes.length; i++) {
            TupleInterface[] tuples = axes[i].getTuples(0, -1);
            for (int t = 0; t < tuples.length; t++) {
                TupleElementInterface[] elements = tuples[t].getElements(0, -1);
                for (int e = 0; e < elements.length; e++) {
                    if (elements[e].getType() == TupleElementType.MEASURE && !names.contains(elements[e].getName())) {
                        names.add(elements[e].getName());
                    }
                }
            }
        }
        return names;
    }

    /**
     * @param hierarchyName a hierarchy name of one of the axes
     * @return its level variable
     */
    public OLAPLevelVariable newLevelVariable(String hierarchyName) throws OLAPException {
        AxisInterface[] axes = data.getResultSetMetadata().getAxes(0, -1);
        for (int i = 0; i < axes.length; i++) {
            String[] h = axes[i].getHierarchyNames();
            for (int j = 0; h != null && j < h.length; j++) {
                if (h[j].equals(hierarchyName)) {
                    return new OLAPLevelVariable(hierarchyName, hierarchyLabel(hierarchyName), axes[i].getAxisNumber(), j);
                }
            }
        }
        throw new OLAPException("No hierarchy " + hierarchyName + " in the result");
    }

    /**
     * Builds the member trees of the hierarchies: the root of each tree has a
     * {@link DataTreeInfo} of the hierarchies as value, and the members of the
     * result are nested under it by level depth.
     * @param rowHierarchies names of the hierarchies of the first tree
     * @param columnHierarchies names of the hierarchies of the second tree
     * @return the two trees
     */
    public DataTreeGroupNode[] createRowColumnTrees(List rowHierarchies, List columnHierarchies) throws OLAPException {
        return new DataTreeGroupNode[] { createTree(rowHierarchies), createTree(columnHierarchies) };
    }

    private DataTreeGroupNode createTree(List hierarchies) throws OLAPException {
        List variables = new ArrayList();
        for (Iterator i = hierarchies.iterator(); i.hasNext();) {
            variables.add(newLevelVariable((String) i.next()));
        }
        DataTreeGroupNode root = new DataTreeGroupNode(new DataTreeInfo(variables));
        AxisInterface[] axes = data.getResultSetMetadata().getAxes(0, -1);
        for (Iterator i = variables.iterator(); i.hasNext();) {
            OLAPLevelVariable v = (OLAPLevelVariable) i.next();
            for (int a = 0; a < axes.length; a++) {
                if (axes[a].getAxisNumber() == v.getAxisNumber()) {
                    addMembers(root, axes[a].getTuples(0, -1), v.getPosition());
                }
            }
        }
        return root;
    }

    /** Adds the distinct members at the position of the tuples, each under the last member of a lower depth. */
    private static void addMembers(DataTreeGroupNode root, TupleInterface[] tuples, int position) throws OLAPException {
        Set seen = new HashSet();
        List path = new ArrayList(); // nodes from the outermost level to the last added member
        for (int t = 0; t < tuples.length; t++) {
            TupleElementInterface[] elements = tuples[t].getElements(0, -1);
            if (position >= elements.length) {
                continue;
            }
            TupleElementInterface te = elements[position];
            if (!seen.add(te.getName())) {
                continue;
            }
            int depth = te.getLevelDepth();
            while (!path.isEmpty() && levelDepth((DataTreeGroupNode) path.get(path.size() - 1)) >= depth) {
                path.remove(path.size() - 1);
            }
            DataTreeGroupNode node = new DataTreeGroupNode(te);
            DataTreeGroupNode parent = path.isEmpty() ? root : (DataTreeGroupNode) path.get(path.size() - 1);
            parent.add(node);
            path.add(node);
        }
    }

    private static int levelDepth(DataTreeGroupNode node) throws OLAPException {
        return ((TupleElementInterface) node.getValue()).getLevelDepth();
    }

    private String hierarchyLabel(String hierarchyName) {
        try {
            MetadataInterface md = data.getDatabaseMetadata();
            if (md != null) {
                Filter f = new Filter();
                f.setCubeName(data.getCubeName());
                f.setUniqueHierarchyName(hierarchyName);
                HierarchyInterface[] h = md.getHierarchies(f);
                if (h != null && h.length > 0 && h[0].getLabel() != null) {
                    return h[0].getLabel();
                }
            }
        }
        catch (OLAPException e) {
            // the label falls back to the name
        }
        catch (RuntimeException e) {
            // metadata not available from this data set
        }
        return null;
    }
}
