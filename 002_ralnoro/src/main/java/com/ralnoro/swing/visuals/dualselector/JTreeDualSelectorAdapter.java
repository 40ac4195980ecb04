/*
 * Makes a JTree, wrapped in a scroll pane, one side of a dual selector, where each item is a
 * root-to-node path rebuilt as a NodePath so that it shows as the node's text. Listing methods
 * walk the tree depth first from the root, and the moveable flags decide which nodes are offered
 * and which selected nodes are returned. removeItems detaches nodes from a DefaultTreeModel and
 * records each node's index under its parent in removedIndexes. addItems puts nodes back under
 * their old parent at that index, or under the root when the parent is gone. Unless the parent is
 * a BaseDualSelector at design time, the tree is also a drag source and drop target, and drops
 * hand the transfer to that selector.
 */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.swing.visuals.util.DNDObject;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree side of a dual selector. Its items are the tree paths of the nodes;
 * which nodes may move is set by the parent/child flags. Moving items out of a
 * tree whose model is a <code>DefaultTreeModel</code> takes their nodes out of the
 * tree, and moving them back puts them back under their parents.
 */
public class JTreeDualSelectorAdapter implements DualSelectorInterface, DropTargetListener, DragSourceListener,
    DragGestureListener
{
    protected JTree component;
    protected JScrollPane containerComponent;
    protected JComponent parentSelector;
    /**
     * isMoveable checks these flags in order: parent-only first, then child-only or parents not
     * moveable; with none of them set, every node may move.
     */
    protected boolean parentNodesMoveable = true;
    protected boolean parentNodesOnlyMoveable;
    protected boolean childNodesOnlyMoveable;
    protected boolean moveChildNodesWithParent = true;
    /** Where removed nodes were, so that they go back there. */
    protected Map removedIndexes = new HashMap();

    /**
     * Both stay null at design time.
     */
    public DropTarget dropTarget = null;
    public DragSource dragSource = null;

    public JTreeDualSelectorAdapter(JComponent parent)
    {
        // With a null root the lists are empty and addItems inserts nothing until a root is set.
        this(new JTree(new DefaultTreeModel(null)), parent);
    }

    public JTreeDualSelectorAdapter(JTree tree, JComponent parent)
    {
        component = tree;
        parentSelector = parent;
        containerComponent = new JScrollPane(tree);
        // Drag and drop is skipped only for a BaseDualSelector parent in design time; any other
        // parent still gets the listeners.
        boolean designTime = (parent instanceof BaseDualSelector) && ((BaseDualSelector) parent).isDesignTime();
        if (!designTime) {
            dropTarget = new DropTarget(component, this);
            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }
    }

    public void setParentSelector(JComponent parent)
    {
        parentSelector = parent;
    }

    /** Whether nodes with children may move (with {@link #setMoveChildNodesWithParent}, their children move too). */
    public void setParentNodesMoveable(boolean moveable)
    {
        parentNodesMoveable = moveable;
    }

    /** Only nodes with children may move. */
    public void setParentNodesOnlyMoveable(boolean only)
    {
        parentNodesOnlyMoveable = only;
        // The two "only" flags exclude each other: setting one clears the other, while setting it
        // false leaves the other as it was.
        if (only) {
            childNodesOnlyMoveable = false;
        }
    }

    /** Only nodes without children may move. */
    public void setChildNodesOnlyMoveable(boolean only)
    {
        childNodesOnlyMoveable = only;
        if (only) {
            parentNodesOnlyMoveable = false;
        }
    }

    /** Whether choosing a parent node also moves the nodes below it. */
    public void setMoveChildNodesWithParent(boolean move)
    {
        moveChildNodesWithParent = move;
    }

    protected boolean isMoveable(TreeModel model, Object node)
    {
        // A node with no children counts as a leaf even when the model says otherwise. Example:
        // parentNodesMoveable false with no "only" flag set lets only such nodes move.
        boolean leaf = model.isLeaf(node) || model.getChildCount(node) == 0;
        if (parentNodesOnlyMoveable) {
            return !leaf;
        }
        if (childNodesOnlyMoveable || !parentNodesMoveable) {
            return leaf;
        }
        return true;
    }

    /** The path of the node, shown by the node's text. */
    protected static TreePath pathOf(Object[] nodes)
    {
        // TreePath equality compares the path's nodes, so a NodePath equals a plain TreePath of
        // the same nodes, which the contains checks depend on.
        return new NodePath(nodes);
    }

    /**
     * Adds the node before its children, and still visits the children of a skipped node, so
     * moveable children of a non-moveable parent are listed.
     */
    private void collect(TreeModel model, TreePath path, List out, boolean moveableOnly)
    {
        Object node = path.getLastPathComponent();
        if (!moveableOnly || isMoveable(model, node)) {
            out.add(pathOf(path.getPath()));
        }
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            collect(model, path.pathByAddingChild(model.getChild(node, i)), out, moveableOnly);
        }
    }

    public JComponent getComponent()
    {
        return component;
    }

    public JComponent getContainerComponent()
    {
        return containerComponent;
    }

    /** The paths of all nodes, root first, depth first. */
    public List getAllItems()
    {
        List items = new ArrayList();
        TreeModel model = component.getModel();
        if (model != null && model.getRoot() != null) {
            collect(model, new TreePath(model.getRoot()), items, false);
        }
        return items;
    }

    public List getAllMoveableItems()
    {
        List items = new ArrayList();
        TreeModel model = component.getModel();
        if (model != null && model.getRoot() != null) {
            collect(model, new TreePath(model.getRoot()), items, true);
        }
        return items;
    }

    public int getCount()
    {
        // Counts moveable nodes only, not every node.
        return getAllMoveableItems().size();
    }

    /** The selected nodes that may move, with the nodes below them when they move along. */
    public List getSelectedItems()
    {
        // Example: root R holds F with leaves a and b. In child-only mode, selecting F gives a and
        // b. In the default mode, selecting F and a gives F, a and b, with the second a dropped by
        // the contains check.
        List items = new ArrayList();
        TreeModel model = component.getModel();
        TreePath[] selected = component.getSelectionPaths();
        if (selected == null || model == null) {
            return items;
        }
        for (int i = 0; i < selected.length; i++) {
            Object node = selected[i].getLastPathComponent();
            if (isMoveable(model, node)) {
                TreePath p = pathOf(selected[i].getPath());
                if (!items.contains(p)) {
                    items.add(p);
                }
            }
            // Nodes below are gathered even when the selected node itself may not move.
            if (moveChildNodesWithParent && model.getChildCount(node) > 0) {
                List below = new ArrayList();
                int count = model.getChildCount(node);
                for (int c = 0; c < count; c++) {
                    collect(model, selected[i].pathByAddingChild(model.getChild(node, c)), below, true);
                }
                for (int k = 0; k < below.size(); k++) {
                    if (!items.contains(below.get(k))) {
                        items.add(below.get(k));
                    }
                }
            }
        }
        return items;
    }

    public int getSelectedCount()
    {
        return getSelectedItems().size();
    }

    public int getLastSelectedIndex()
    {
        // A row of the visible tree, not an index into getAllItems; -1 when nothing is selected.
        return component.getMaxSelectionRow();
    }

    public void setSelectedIndex(int row)
    {
        // Rows outside the visible tree are ignored.
        if (row >= 0 && row < component.getRowCount()) {
            component.setSelectionRow(row);
            component.scrollRowToVisible(row);
        }
    }

    public void clearSelections()
    {
        component.clearSelection();
    }

    /** Whether the node of the path is in the tree. */
    public boolean isInAdapter(Object item)
    {
        TreeModel model = component.getModel();
        if (!(item instanceof TreePath) || model == null || model.getRoot() == null) {
            return false;
        }
        Object[] nodes = ((TreePath) item).getPath();
        // The first node must be the current root itself, and each later node must be a child of
        // the one before it, so the path of a detached node fails.
        if (nodes.length == 0 || nodes[0] != model.getRoot()) {
            return false;
        }
        for (int i = 1; i < nodes.length; i++) {
            if (model.getIndexOfChild(nodes[i - 1], nodes[i]) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Puts moved-back nodes under their parents (at their old places when known). */
    public void addItems(List newItems)
    {
        TreeModel model = component.getModel();
        // Only a DefaultTreeModel can take inserts; with any other model the call does nothing.
        if (!(model instanceof DefaultTreeModel) || newItems == null) {
            return;
        }
        DefaultTreeModel tree = (DefaultTreeModel) model;
        for (int i = 0; i < newItems.size(); i++) {
            Object item = newItems.get(i);
            // Paths already in the tree are skipped, so adding an item twice has no effect.
            if (!(item instanceof TreePath) || isInAdapter(item)) {
                continue;
            }
            TreePath path = (TreePath) item;
            Object node = path.getLastPathComponent();
            TreePath parentPath = path.getParentPath();
            // Items are handled in list order, so when a parent comes before its child, the parent
            // is back in the tree by the time its child's path is checked.
            Object parent = (parentPath == null) ? tree.getRoot() : parentPath.getLastPathComponent();
            if (!(node instanceof MutableTreeNode) || !(parent instanceof MutableTreeNode)
                || (parentPath != null && !isInAdapter(parentPath))) {
                // A parent that is no longer in the tree is replaced by the root.
                parent = tree.getRoot();
            }
            if (!(parent instanceof MutableTreeNode) || !(node instanceof MutableTreeNode)) {
                continue;
            }
            // Removing the entry keeps stale indexes from building up. The index is clamped: a
            // node removed at index 3 under a parent that now has 2 children goes in at 2.
            Integer index = (Integer) removedIndexes.remove(node);
            int count = tree.getChildCount(parent);
            int at = (index == null) ? count : Math.min(index.intValue(), count);
            tree.insertNodeInto((MutableTreeNode) node, (MutableTreeNode) parent, at);
        }
    }

    /** Takes the nodes of the paths out of the tree. */
    public void removeItems(List items)
    {
        TreeModel model = component.getModel();
        if (!(model instanceof DefaultTreeModel) || items == null) {
            return;
        }
        DefaultTreeModel tree = (DefaultTreeModel) model;
        // remove the deepest nodes first so that indexes stay right
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (!(item instanceof TreePath) || !isInAdapter(item)) {
                continue;
            }
            Object node = ((TreePath) item).getLastPathComponent();
            // The root has no parent, so it is never removed.
            if (node instanceof MutableTreeNode && ((MutableTreeNode) node).getParent() != null) {
                MutableTreeNode n = (MutableTreeNode) node;
                removedIndexes.put(n, Integer.valueOf(n.getParent().getIndex(n)));
                tree.removeNodeFromParent(n);
            }
        }
    }

    // Drag and drop between the two sides
    public void dragEnter(DropTargetDragEvent e)
    {
        // When drag and drop is off, the drag is not accepted here.
        if (parentSelector instanceof BaseDualSelector && ((BaseDualSelector) parentSelector).isDragAndDropEnabled()) {
            e.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    public void dragExit(DropTargetEvent e)
    {
    }

    public void dragOver(DropTargetDragEvent e)
    {
    }

    public void drop(DropTargetDropEvent e)
    {
        if (!(parentSelector instanceof BaseDualSelector)) {
            e.rejectDrop();
            return;
        }
        BaseDualSelector selector = (BaseDualSelector) parentSelector;
        // A drop onto the component where the drag began is rejected.
        if (!selector.isDragAndDropEnabled() || selector.dragGestureInitiator == e.getDropTargetContext().getComponent()) {
            e.rejectDrop();
            return;
        }
        Transferable t = e.getTransferable();
        // Only the flavor is checked; the items moved come from the selector's own transfer
        // methods, not from the dropped data.
        if (!t.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) {
            e.rejectDrop();
            return;
        }
        e.acceptDrop(DnDConstants.ACTION_MOVE);
        // transferTargetItems runs when this tree is the selector's source adapter, and
        // transferSourceItems otherwise.
        if (selector.sourceAdapter == this) {
            selector.transferTargetItems();
        }
        else {
            selector.transferSourceItems();
        }
        e.getDropTargetContext().dropComplete(true);
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
    }

    public void dragGestureRecognized(DragGestureEvent e)
    {
        if (!(parentSelector instanceof BaseDualSelector)) {
            return;
        }
        BaseDualSelector selector = (BaseDualSelector) parentSelector;
        // Recorded before the enabled check, so drop can compare it even when no drag starts.
        selector.dragGestureInitiator = e.getComponent();
        if (selector.isDragAndDropEnabled()) {
            List selected = getSelectedItems();
            // With nothing moveable selected, no drag starts.
            if (!selected.isEmpty()) {
                DNDObject items = new DNDObject();
                for (int i = 0; i < selected.size(); i++) {
                    items.add(selected.get(i));
                }
                dragSource.startDrag(e, DragSource.DefaultMoveDrop, items, this);
            }
        }
    }

    public void dragDropEnd(DragSourceDropEvent e)
    {
    }

    public void dragEnter(DragSourceDragEvent e)
    {
    }

    public void dragExit(DragSourceEvent e)
    {
    }

    public void dragOver(DragSourceDragEvent e)
    {
    }

    public void dropActionChanged(DragSourceDragEvent e)
    {
    }

    /**
     * A tree path that shows as its last node, so that a list on the other side
     * shows the node's text.
     */
    protected static class NodePath extends TreePath
    {
        public NodePath(Object[] nodes)
        {
            super(nodes);
        }

        public String toString()
        {
            // Shows the last node, so a list on the other side shows its text; a null node shows
            // as "null".
            return String.valueOf(getLastPathComponent());
        }
    }
}
