/*
 * Presents one tree of TreeTableRow nodes both as a Swing tree model and as a table model, so a
 * JTree and a table share the same row objects. Table row indices are resolved through two cached
 * lists: a depth-first list of every node, and a visible list that leaves out descendants of
 * collapsed nodes. The cache flags are cleared on structure, expansion or sort changes, and the
 * lists are rebuilt lazily on the next index lookup. Expansion state is kept in step between the
 * JTree and each node's own expanded flag, with listener feedback switched off while state is
 * applied. Table events go out through an internal DefaultTableModel.
 */
package com.ralnoro.swing.visuals.treetable;

import com.ralnoro.MissingValues;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The Model for TreeTables and TreeTableRowRE.
 * <p/>
 * The Model is a DefaultTreeModel over TreeTableRows and also presents a TableModel
 * interface over the same rows, so there is only ever 1 instance of each Data Object.
 * <p/>
 * The internal DefaultTableModel does not track any data; it is only used to
 * manage TableModelListeners and to fire table events.
 * <p/>
 * Two lists map table row indices to tree nodes: the natural map holds all rows in
 * depth-first order, the visible map holds only rows not hidden below a collapsed node.
 * If !getDisplayedAsTree(), the visible map is sorted with the last comparator.
 */

public class TreeTableModel extends DefaultTreeModel implements TreeModel, TableModel, TreeWillExpandListener {
    /**
     * Optional attached tree; every use is guarded by a null check, so the model also works with
     * no JTree.
     */
    protected JTree jtree;
    protected TreeTable treetable;
    protected String[] columnNames;
    protected TreeTableRow root;
    protected DefaultTableModel tm;
    protected boolean displayedAsTree = true;
    protected boolean rootVisible;

    /**
     * Row lists indexed by table row; the visible list is derived from the natural list, so
     * rebuilding the natural list also marks the visible one stale.
     */
    protected ArrayList visibleMap;
    protected ArrayList naturalMap;
    protected boolean visibleMap_ok;
    protected boolean naturalMap_ok;

    /**
     * Used as an identity set: keys are rows, values are always null, so equal but distinct rows
     * are tracked separately.
     */
    private IdentityHashMap expandedRows;

    /**
     * Set only inside sort(); while it is true, nodesWereInserted and nodesWereRemoved skip their
     * table event, because sort() fires a single one at the end.
     */
    private boolean sorting; // prevent various model event listeners from taking action

    public TreeTableModel(TreeNode r, String[] cNames) {
        this(r);
        columnNames = cNames;
    }

    /**
     * The root must be a TreeTableRow, or the cast throws; every node under it is bound to this
     * model before either row list exists.
     */
    public TreeTableModel(TreeNode r) {
        super(r);
        sorting = false;
        expandedRows = new IdentityHashMap();
        root = (TreeTableRow) r;
        setTreeModelOnSubtree(this, root);
        tm = new DefaultTableModel();
        naturalMap_ok = false;
        visibleMap_ok = false;
        rootVisible = true;
    }

    /**
     * Starts with a null root; setRoot must be called before any row lookup.
     */
    public TreeTableModel() {
        super(null);
        sorting = false;
        expandedRows = new IdentityHashMap();
        tm = new DefaultTableModel();
        naturalMap_ok = false;
        visibleMap_ok = false;
        rootVisible = true;
    }

    /**
     * Order matters: the new root is detached from any old parent first, so a non-mutable node
     * that still has a parent is rejected before anything changes. The old subtree is then
     * unbound, the column class cache cleared because classes come from row data, and the JTree
     * re-expanded from the new nodes' own flags.
     */
    public void setRoot(TreeNode newRoot) {
        if (newRoot == root) return;
        _removeFromParent(newRoot);
        setTreeModelOnSubtree(null, root);
        super.setRoot(newRoot);
        columnClassCache = null;
        root = (TreeTableRow) newRoot;
        setTreeModelOnSubtree(this, root);
        refreshJTreeExpandState();
        naturalMap_ok = false;
        visibleMap_ok = false;
        fireTableDataChanged();
    }

    /**
     * Visits t and all its descendants; passing null as m unbinds the subtree.
     */
    public void setTreeModelOnSubtree(TreeTableModel m, TreeTableRow t) {
        if (t == null) return;
        Enumeration nodes = t.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            TreeTableRow n = (TreeTableRow) nodes.nextElement();
            n.setTreeModel(m);
        }
    }

    /**
     * Mutable nodes are detached silently; a non-mutable node can only be used if it has no
     * parent.
     */
    private void _removeFromParent(TreeNode newRoot) throws IllegalArgumentException {
        if (newRoot != null) {
            if (newRoot instanceof MutableTreeNode) {
                ((MutableTreeNode) newRoot).removeFromParent();
            } else if (newRoot.getParent() != null) {
                throw new IllegalArgumentException("newRoot.parent!=null && !newRoot instanceof MutableTreeNode");
            }
        }
    }

    public JTree getTree() {
        return jtree;
    }

    /**
     * Unregisters from the previous tree so its expansion events no longer touch the nodes, then
     * pushes this model, root visibility and the nodes' saved expansion state into the new tree.
     */
    public void setTree(JTree t) {
        if (jtree != null) jtree.removeTreeWillExpandListener(this);
        jtree = t;

        naturalMap_ok = false;
        visibleMap_ok = false;
        if (jtree != null) {
            jtree.setRootVisible(rootVisible);
            jtree.addTreeWillExpandListener(this);
            jtree.setModel(this);
            naturalMap_ok = false;
            visibleMap_ok = false;
            refreshJTreeExpandState();
        }

        return;
    }

    public TreeTable getTreeTable() {
        return treetable;
    }

    public void setTreeTable(TreeTable tt) {
        treetable = tt;
        return;
    }

    public boolean getDisplayedAsTree() {
        return displayedAsTree;
    }

    /**
     * Acts only on a real change. Re-sorting with the remembered comparator reorders the tree in
     * tree mode; in flat mode the rebuilt visible list is sorted by rebuildVisibleMap itself.
     */
    public void setDisplayedAsTree(boolean d) {
        boolean old_d = displayedAsTree;
        displayedAsTree = d;
        if (d != old_d) {
            visibleMap_ok = false;
            sort(lastComparator);

            rebuildVisibleMap();
        }
    }

    public boolean getRootVisible() {
        return rootVisible;
    }

    /**
     * Always invalidates the visible list and fires a data-changed event, even when the value is
     * unchanged.
     */
    public void setRootVisible(boolean v) {
        rootVisible = v;
        if (jtree != null) jtree.setRootVisible(v);
        visibleMap_ok = false;
        fireTableDataChanged();
    }

    public TreeTableRow getRowAt(int rx) throws IndexOutOfBoundsException {
        return (TreeTableRow) getRowAt(rx, true);
    }

    public int indexOf(TreeTableRow row) {
        return indexOf(row, true);
    }

    /**
     * Index errors come from the underlying ArrayList; the visible index is a position in the
     * table, the natural one a depth-first position over all nodes.
     */
    public TreeTableRow getRowAt(int rx, boolean visibleRowsOnly) throws IndexOutOfBoundsException {
        if (visibleRowsOnly) {
            rebuildVisibleMap();
            return (TreeTableRow) visibleMap.get(rx);
        } else {
            rebuildNaturalMap();
            return (TreeTableRow) naturalMap.get(rx);
        }
    }

    /**
     * Returns -1 for a row that is not in the chosen list, such as a row hidden below a collapsed
     * parent when visibleRowsOnly is true.
     */
    public int indexOf(TreeTableRow row, boolean visibleRowsOnly) {
        if (visibleRowsOnly) {
            rebuildVisibleMap();
            return visibleMap.indexOf(row);
        } else {
            rebuildNaturalMap();
            return naturalMap.indexOf(row);
        }
    }

    //
    // TableModel implementation
    //

    public Object getValueAt(int rx, int cx) {
        // A bad row index throws, while a column outside the row's data gives null.
        Object[] row = getRowDataAt(rx);
        if ((row == null) || (cx < 0) || (cx >= row.length)) return null;
        return row[cx];
    }

    //
    // Table Column Data Setter
    //

    public void setValueAt(Object value, int rx, int cx) throws IndexOutOfBoundsException {
        if (treetable != null)
            treetable.saveSelectionState();

        TreeTableRow node = getRowAt(rx);
        TreeNode root = (TreeNode) this.getRoot();
        // The root is edited in place; any other row is taken out of its parent, edited, and
        // reinserted at its old child index.
        if (node == root) {
            if (node.setValueAt(value, cx)) {
                fireTableCellUpdated(rx, cx);
                if (jtree != null) jtree.updateUI();
            }
        } else {
            TreeTableRow parent = (TreeTableRow) node.getParent();

            // Temporarily remove node from its parent
            int nodePositionInParent = parent.getIndex(node);
            boolean isParentCollapsed = parent.isCollapsed();
            parent.remove(node);

            boolean setOk = node.setValueAt(value, cx);

            // Insert node back into parent
            parent.insert(node, nodePositionInParent);
            // If the parent was expanded before the remove and insert but is collapsed after them,
            // it is expanded again so the edited row stays visible.
            if (!isParentCollapsed && parent.isCollapsed()) {
                TreeNode[] tr = parent.getPath();
                expandPath(tr);
            }

            if (setOk) {
                // The event uses rx, the row's visible index from before the edit; it is fired
                // only if the row reports a change.
                fireTableCellUpdated(rx, cx);
            }
        }

        // Reapplies the nodes' own expansion flags to the edited row's subtree without letting the
        // resulting tree events write back into the nodes.
        refreshJTreeExpandState(new TreePath(getPathToRoot(node)));

        if (treetable != null)
            treetable.restoreSelectionState();
    }

    protected Object[] getRowDataAt(int rx) throws IndexOutOfBoundsException {
        return getRowAt(rx).getTableRow();
    }

    protected Object[] getRowDataAt(int rx, boolean visibleRowsOnly) throws IndexOutOfBoundsException {
        return getRowAt(rx, visibleRowsOnly).getTableRow();
    }

    /**
     * Both link accessors read the row from the chosen list and return null or false when no row
     * is found.
     */
    public String getLinkCommand(int rx, int cx, boolean visibleRowsOnly) {
        TreeTableRow node = getRowAt(rx, visibleRowsOnly);
        return (node != null) ? node.getLinkCommand(cx) : null;
    }

    public boolean setLinkCommand(String cmd, int rx, int cx, boolean visibleRowsOnly) {
        TreeTableRow node = (TreeTableRow) getRowAt(rx, visibleRowsOnly);
        return (node != null) ? node.setLinkCommand(cx, cmd) : false;
    }

    public void expandToDepth(int depth, boolean trim) {
        this.expandToDepth((TreeTableRow) this.getRoot(), depth, trim);
    }

    /**
     * The root has level 0. Non-leaf nodes above maxdepth are expanded and their children visited;
     * a non-leaf node exactly at maxdepth is collapsed only when trim is set, and nothing below it
     * is visited. With maxdepth 1, the root is expanded, each non-leaf child at level 1 is
     * collapsed if trim, and grandchildren are left as they are. A negative depth changes nothing.
     */
    public void expandToDepth(TreeTableRow n, int maxdepth, boolean trim) {
        int ndepth = n.getLevel();
        if (ndepth <= maxdepth && !isLeaf(n)) {
            if (ndepth < maxdepth) {
                if (n.isCollapsed()) expandPath(n.getPath());
                for (int i = 0; i < n.getChildCount(); i++) {
                    TreeTableRow n2 = (TreeTableRow) n.getChildAt(i);
                    this.expandToDepth(n2, maxdepth, trim);
                }
            } else {
                if (trim && !n.isCollapsed()) collapsePath(n.getPath());
            }
        }
    }

    //
    // Expansion handling: keep the jtree in synch.
    // Also sync state during (dis)connections.
    //

    boolean savedNodeExpansionStateIsWritable = true;

    /**
     * Called by the JTree before it changes, so the node flag and the visible list are already
     * updated when the tree expands or collapses.
     */
    public void treeWillExpand(TreeExpansionEvent e) {
        treeExpansion(true, e);
    }

    public void treeWillCollapse(TreeExpansionEvent e) {
        treeExpansion(false, e);
    }

    private void treeExpansion(boolean expanded, TreeExpansionEvent event) {
        if (!savedNodeExpansionStateIsWritable) return;
        TreeTableRow n = (TreeTableRow) event.getPath().getLastPathComponent();
        n.setExpanded(expanded);
        visibleMap_ok = false;
    }

    //
    // TreeTableModel accessors
    //

    public int getRowCount() {
        return this.getRowCount(true);
    }

    public int getTotalRowCount() {
        return this.getRowCount(false);
    }


    public int getRowCount(boolean visibleRowsOnly) {
        if (visibleRowsOnly) {
            rebuildVisibleMap();
            return visibleMap.size();
        } else {
            rebuildNaturalMap();
            return naturalMap.size();
        }
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] cNames) {
        columnNames = cNames;
        columnClassCache = null;
    }

    /**
     * Requires column names to have been set.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int cx) {
        return columnNames[cx];
    }

    /**
     * One entry per column, sized from the length of the first row's data; an entry stays null
     * until a row supplies a usable value. Cleared by setRoot and setColumnNames.
     */
    Class[] columnClassCache;

    public Class getColumnClass(int cx) {
        // With no rows the answer is Object.class and nothing is cached, so a later call scans
        // again.
        int nr = getRowCount(false);
        if (nr == 0) return Object.class; // we can know nothing about the data

        if (this.columnClassCache == null) {
            Object[] row = getRowDataAt(0, false);
            this.columnClassCache = new Class[row.length];
        }
        if (cx < 0 || cx >= columnClassCache.length) return null; // out-of-bounds

        int rx = 0;
        Object[] row;
        // Scans rows in depth-first order until one has a value in column cx that is neither null
        // nor a MissingValues. For example, if row 0 holds null and row 1 holds an Integer in
        // column 2, Integer.class is cached for column 2. Running past the last row gives
        // Object.class, which is not cached.
        while (this.columnClassCache[cx] == null) {
            try {
                row = getRowDataAt(rx, false);
            } catch (IndexOutOfBoundsException e) {
                return Object.class; // no row has a non-missing value in this column
            }
            Object element = row[cx];
            if (element != null && !(element instanceof MissingValues)) {
                columnClassCache[cx] = row[cx].getClass();
            }
            rx++;
        }
        return columnClassCache[cx];
    }

    //
    // Table Model notification
    //

    public void addTableModelListener(TableModelListener l) {
        tm.addTableModelListener(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        tm.removeTableModelListener(l);
    }

    public void fireTableDataChanged() {
        tm.fireTableDataChanged();
    }

    public void fireTableRowsInserted(int r0, int r1) {
        tm.fireTableRowsInserted(r0, r1);
    }

    public void fireTableRowsUpdated(int r0, int r1) {
        tm.fireTableRowsUpdated(r0, r1);
    }

    public void fireTableRowsDeleted(int r0, int r1) {
        tm.fireTableRowsDeleted(r0, r1);
    }

    public void fireTableCellUpdated(int r, int c) {
        // Built as a single-cell update event for row r and column c, whose fields can still be
        // changed through the setters below.
        tm.fireTableChanged(new MutableTableModelEvent(tm, r, r, c));
    }

    public void fireTableStructureChanged() {
        tm.fireTableStructureChanged();
    }

    public void fireTableChanged(TableModelEvent e) {
        tm.fireTableChanged(e);
    }

    /**
     * Adds setters for the event's protected fields so an event can be changed after it is
     * created.
     */
    class MutableTableModelEvent extends TableModelEvent {
        public MutableTableModelEvent(TableModel m) {
            super(m);
        }

        public MutableTableModelEvent(TableModel m, int r) {
            super(m, r);
        }

        public MutableTableModelEvent(TableModel m, int r0, int r1) {
            super(m, r0, r1);
        }

        public MutableTableModelEvent(TableModel m, int r0, int r1, int c) {
            super(m, r0, r1, c);
        }

        public MutableTableModelEvent(TableModel m, int r0, int r1, int c, int t) {
            super(m, r0, r1, c, t);
        }

        public void setFirstRow(int r) {
            firstRow = r;
        }

        public void setLastRow(int r) {
            lastRow = r;
        }

        public void setColumn(int c) {
            column = c;
        }

        public void setType(int t) {
            type = t;
        }
    }

    //
    // TreeModel notification
    //

    public void fireTreeNodeChanged(TreeTableRow r) {
        // Builds the path from the root down to r by walking parents from the end of the array.
        // For a row at level 2, path[2] is r, path[1] its parent and path[0] the root.
        int pathLength = r.getLevel() + 1;
        Object[] path = new Object[pathLength];

        TreeNode node = r;
        for (int i = pathLength - 1; i >= 0; i--) {
            path[i] = node;
            node = node.getParent();
        }
        // Fired with null child indices and children; only r and its path are reported.
        super.fireTreeNodesChanged(r, path, null, null);

        return;
    }

    //
    // Editable Table (Column) Model
    //

    // Columns are editable unless their index is present in this table.
    protected Hashtable columnEditableFlags = new Hashtable();

    /**
     * A cell is editable only when both its visible row and its column allow it; a column outside
     * the range throws.
     */
    public boolean isCellEditable(int rx, int cx) {
        return isRowEditable(rx) && isColumnEditable(cx);
    }

    public boolean isRowEditable(int rx) throws IndexOutOfBoundsException {
        TreeTableRow r = getRowAt(rx);
        return (r != null) && r.isEditable();
    }

    public void setRowEditable(int rx, boolean ed) throws IndexOutOfBoundsException {
        TreeTableRow r = getRowAt(rx);
        if (r != null) r.setEditable(ed);
    }

    public boolean isColumnEditable(int cx) throws IndexOutOfBoundsException {
        if (cx < 0 || cx >= getColumnCount()) throw new IndexOutOfBoundsException();
        // Absent key means editable, so every column starts editable.
        Integer key = new Integer(cx);
        return (columnEditableFlags.get(key) == null);
    }

    public void setColumnEditable(int cx, boolean ed) throws IndexOutOfBoundsException {
        if (cx < 0 || cx >= getColumnCount()) throw new IndexOutOfBoundsException();
        Integer key = new Integer(cx);
        if (ed) {
            columnEditableFlags.remove(key);
        } else {
            columnEditableFlags.put(key, key);
        }
    }

    //
    // Tree (as opposed to TableModel) Methods that fire Updates
    //

    /**
     * Overridden to flush the index caches upon change to underlying JTree structure.
     * Does the same work as DefaultTreeModel.nodesWereInserted(),
     * but also sets TreeModel on all added subnodes.
     */
    public void nodesWereInserted(TreeNode parent, int[] indices) {
        // Both lists are marked stale before listeners are told of the change, so any lookup they
        // make rebuilds from the new structure. Each inserted subtree is then bound to this model.
        naturalMap_ok = false;
        visibleMap_ok = false;
        super.nodesWereInserted(parent, indices);
        for (int i = 0; i < indices.length; i++) {
            TreeTableRow row = (TreeTableRow) parent.getChildAt(indices[i]);
            setTreeModelOnSubtree(this, row);
        }
        if (sorting) return;
        fireTableDataChanged();
    }

    /**
     * Overridden to flush the index caches upon change to underlying JTree structure.
     * Clears the TreeModel on all removed subnodes; the table view is then rebuilt
     * entirely by firing a data-changed event.
     */
    public void nodesWereRemoved(TreeNode parent, int[] indices, Object[] removed) {
        // Removed subtrees are unbound before listeners hear of the removal.
        naturalMap_ok = false;
        visibleMap_ok = false;
        for (int i = 0; i < removed.length; i++) {
            setTreeModelOnSubtree(null, (TreeTableRow) removed[i]);
        }
        super.nodesWereRemoved(parent, indices, removed);
        if (sorting) return;
        fireTableDataChanged();
    }

    /**
     * Overridden to flush the index caches upon change to underlying JTree structure.
     */

    public void nodeStructureChanged(TreeNode parent) {
        // Unlike insert and remove, this fires its table event even during a sort; the whole
        // subtree under parent is rebound to this model.
        naturalMap_ok = false;
        visibleMap_ok = false;
        super.nodeStructureChanged(parent);
        setTreeModelOnSubtree(this, (TreeTableRow) parent);
        fireTableDataChanged();
    }

    //
    // Flat/tree view maps.
    //
    private class MapCounter {
        public int index = 0;

        public MapCounter() {
        }
    }; // mutable counter shared across recursive calls

    /**
     * Builds only the visible list, but that in turn builds the natural list first when it is
     * stale; it does nothing when the visible list is already valid.
     */
    public void rebuildMaps() {
        rebuildVisibleMap();
    }

    protected void rebuildNaturalMap() {
        if (naturalMap_ok) return;
        naturalMap = new ArrayList();
        // Starts from the root and fills the list in pre-order; a null root leaves it empty.
        this.mapSubtree((TreeTableRow) getRoot(), new MapCounter());
        naturalMap_ok = true;
        visibleMap_ok = false;
    }

    /**
     * Built from the natural list; in flat mode it is sorted with the last usable comparator. The
     * valid flag is set before the event fires, so listeners that read row counts during the event
     * see this list and do not trigger another rebuild.
     */
    protected void rebuildVisibleMap() {
        if (visibleMap_ok) return;
        visibleMap = new ArrayList();
        this.mapVisibleSubtree(new MapCounter());
        if (!displayedAsTree && comparatorOK(lastComparator)) tableSort(lastComparator);
        visibleMap_ok = true;
        fireTableDataChanged();
    }

    protected void mapSubtree(TreeNode n, MapCounter k) {
        // The list size must equal the counter before each add; otherwise an exception is thrown.
        if (naturalMap.size() != k.index) throw new NullPointerException("sanity check failed");
        if (n == null) return;
        naturalMap.add(k.index, n);
        k.index++;
        for (int i = 0; i < n.getChildCount(); i++) {
            TreeNode childNode = n.getChildAt(i);
            this.mapSubtree(childNode, k);
        }
    }

    /**
     * Pre-order puts each node's descendants directly after it, with greater levels. For natural
     * [R0, A1, A1a2, A1b2, B1] with A collapsed, R and A are added, A1a and A1b are skipped
     * because their level 2 is above A's level 1, and the scan stops at B, giving [R, A, B]. With
     * the root hidden, scanning starts at index 1, and a collapsed root gives an empty list.
     */
    protected void mapVisibleSubtree(MapCounter k) throws IndexOutOfBoundsException {
        int n, naturalIndex;
        int numRows = getRowCount(false);
        int first = rootVisible ? 0 : 1;
        TreeTableRow rootNode;

        if (!rootVisible) {
            // Throws IndexOutOfBoundsException when the root is hidden and there are no rows.
            rootNode = getRowAt(0, false);
            if (rootNode.isCollapsed()) return;
        }

        for (naturalIndex = first; naturalIndex < numRows; naturalIndex++) {
            TreeTableRow m;
            int n_level;
            n = naturalIndex;
            m = getRowAt(n, false);
            if (visibleMap.size() != k.index) throw new NullPointerException("sanity check failed");
            visibleMap.add(k.index, (TreeTableRow) m);

            // skip the descendants of a collapsed node
            if (!isLeaf(m) && m.isCollapsed()) {
                n_level = m.getLevel();
                for (int j = naturalIndex + 1; j < numRows; j++) {
                    m = getRowAt(j, false);
                    if (m.getLevel() <= n_level) break;
                    naturalIndex++;
                }
            }
            k.index++;
        }
    }

    //
    // Sorting support
    //

    protected Comparator lastComparator = null;

    /**
     * In tree mode the children are reordered in the tree itself and both lists are rebuilt later;
     * in flat mode only the visible list is reordered, and that order lasts until the next
     * rebuild, which sorts it again. The flag is reset in finally so a failing comparator cannot
     * leave events switched off.
     */
    void sort(Comparator comp) {
        lastComparator = comp;
        if (!comparatorOK(comp)) return;
        try {
            sorting = true;
            if (displayedAsTree) {
                treeSort((TreeTableRow) getRoot(), comp);
                naturalMap_ok = false;
                visibleMap_ok = false;
                refreshJTreeExpandState();
            } else
                tableSort(comp);
        }
        finally {
            sorting = false;
        }
        fireTableDataChanged();
    }

    /**
     * Copies the children, sorts the copy with a stable sort, removes all children and adds them
     * back in order, recursing into each. The node's expanded flag is saved before and set again
     * after the reordering.
     */
    protected void treeSort(TreeTableRow n, Comparator comp) {
        if (n == null) return;
        int len = n.getChildCount();
        ArrayList children = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            children.add(n.getChildAt(i));
        }
        Collections.sort(children, comp);
        boolean nExpanded = n.isExpanded();
        n.removeAllChildren();
        for (int i = 0; i < len; i++) {
            TreeTableRow n2 = (TreeTableRow) children.get(i);
            n.add(n2);
            treeSort(n2, comp);
        }
        n.setExpanded(nExpanded);
    }

    protected void tableSort(Comparator comp) {
        Collections.sort(visibleMap, comp);
    }

    /**
     * Rejects null, and a ConcatenatedFieldComparator whose length is zero.
     */
    protected boolean comparatorOK(Comparator c) {
        return (c != null) && (!(c instanceof ConcatenatedFieldComparator) ||
                ((ConcatenatedFieldComparator) c).getLength() > 0);
    }

    //
    // JTree Expansion State
    //

    protected void collapsePath(TreeNode[] pp) {
        this.collapsePath(new TreePath(pp));
    }

    /**
     * Sets the node flag directly as well, so the state is recorded when no JTree is attached or
     * when its events are being ignored.
     */
    protected void collapsePath(TreePath p) {
        if (jtree != null) jtree.collapsePath(p);
        TreeTableRow n = (TreeTableRow) p.getLastPathComponent();
        n.setExpanded(false);
        visibleMap_ok = false;
    }

    protected void expandPath(TreeNode[] pp) {
        this.expandPath(new TreePath(pp));
    }

    protected void expandPath(TreePath p) {
        if (jtree != null) jtree.expandPath(p);
        TreeTableRow n = (TreeTableRow) p.getLastPathComponent();
        n.setExpanded(true);
        visibleMap_ok = false;
    }

    // Convert expandedRows to a Collection of interior nodes
    // (for use with setTreeExpansionState())
    public Collection getTreeExpansionState() {
        ArrayList rows = new ArrayList();
        Iterator ii = expandedRows.keySet().iterator();
        while (ii.hasNext()) {
            TreeTableRow r = (TreeTableRow) ii.next();
            rows.add(r);
        }
        return rows;
    }

    /**
     * Adds or removes the row; the map value is always null.
     */
    void setRowExpansionState(TreeTableRow r, boolean exp) {
        if (exp)
            expandedRows.put(r, null);
        else
            expandedRows.remove(r);
    }

    /**
     * Pushes every node's own expanded flag into the JTree.
     */
    protected void refreshJTreeExpandState() {
        this.setTreeExpansionState(new ExpandedTreeTableRowRecognizer());
    }

    /**
     * Same, for the subtree at p only, with write-back off and its previous setting restored
     * afterwards.
     */
    protected void refreshJTreeExpandState(TreePath p) {
        boolean wasWritable = savedNodeExpansionStateIsWritable;
        savedNodeExpansionStateIsWritable = false;
        setTreeExpansionState(p, new ExpandedTreeTableRowRecognizer());
        savedNodeExpansionStateIsWritable = wasWritable;
    }

    /**
     * Nothing happens without a JTree. The natural list is built first, tree expansion listeners
     * are detached if the tree supports it, and the set of tracked expanded rows is cleared before
     * the whole tree is walked. Once listeners are reconnected, rebuilding the visible list fires
     * the table event.
     */
    public void setTreeExpansionState(Collection state) {
        if (jtree == null) return;
        // Expanding/collapsing the JTree here triggers treeWillExpand()/treeWillCollapse(),
        // so listeners and saved-state updates are switched off while the state is applied.

        this.rebuildNaturalMap();

        TreeTableRowRE ttrr = null;
        if (jtree instanceof TreeTableRowRE) {
            ttrr = (TreeTableRowRE) jtree;
            ttrr.disconnectTreeExpansionListeners();
        }

        savedNodeExpansionStateIsWritable = false;

        Object rootNode = this.getRoot();
        expandedRows.clear();
        visibleMap_ok = false;
        if (rootNode != null) {
            this.setTreeExpansionState(new TreePath(rootNode), state);
        }

        savedNodeExpansionStateIsWritable = true;
        if (ttrr != null) ttrr.reconnectTreeExpansionListeners();

        this.rebuildVisibleMap();
    }

    /**
     * Children are handled before their parent. JTree.expandPath on a descendant also opens its
     * ancestors, so setting the parent last makes the parent's own state win.
     */
    private void setTreeExpansionState(TreePath p, Collection expand) {
        TreeTableRow n = (TreeTableRow) p.getLastPathComponent();
        for (int i = 0; i < n.getChildCount(); i++) {
            TreeNode n2 = n.getChildAt(i);
            TreePath p2 = p.pathByAddingChild(n2);
            setTreeExpansionState(p2, expand);
        }

        if (expand.contains(n)) {
            if (jtree != null) jtree.expandPath(p);
            n.setExpanded(true);
        } else {
            if (jtree != null) jtree.collapsePath(p);
            n.setExpanded(false);
        }
    }

    // Collection that only answers contains(): true for rows that are currently expanded.
    private class ExpandedTreeTableRowRecognizer extends AbstractCollection {
        public boolean contains(Object x) {
            return (x instanceof TreeTableRow) && ((TreeTableRow) x).isExpanded();
        }

        public int size() {
            return 0;
        }

        public Iterator iterator() {
            return null;
        }
    }

}
