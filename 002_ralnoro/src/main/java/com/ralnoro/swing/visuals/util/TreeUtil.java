package com.ralnoro.swing.visuals.util;

import com.ralnoro.storage.olap.MetadataEntityInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.util.ValueItem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Helpers for trees of OLAP members and values.
 */
public class TreeUtil
{
    private TreeUtil()
    {
    }

    /**
     * Finds the path to the node of the member with the given unique name: a node
     * whose user object is an OLAP metadata entity with that unique name, a value
     * item with that value, or the name itself. Returns <code>null</code> when no node has it.
     */
    public static TreePath getTreePathByUniqueMemberName(TreeModel model, String uniqueName)
    {
        if (model == null || model.getRoot() == null || uniqueName == null) {
            return null;
        }
        return find(model, new TreePath(model.getRoot()), uniqueName);
    }

    private static TreePath find(TreeModel model, TreePath path, String uniqueName)
    {
        Object node = path.getLastPathComponent();
        if (uniqueName.equals(uniqueNameOf(node))) {
            return path;
        }
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            TreePath found = find(model, path.pathByAddingChild(model.getChild(node, i)), uniqueName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String uniqueNameOf(Object node)
    {
        Object o = (node instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) node).getUserObject() : node;
        try {
            if (o instanceof MetadataEntityInterface) {
                return ((MetadataEntityInterface) o).getUniqueName();
            }
        }
        catch (OLAPException e) {
            return null;
        }
        if (o instanceof ValueItem) {
            Object value = ((ValueItem) o).getValue();
            return (value == null) ? null : value.toString();
        }
        return (o == null) ? null : o.toString();
    }
}
