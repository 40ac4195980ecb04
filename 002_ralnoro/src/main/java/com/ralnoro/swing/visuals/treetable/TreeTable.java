/*
 * Shows a tree model as a JTable. The view column that holds model column 0 is drawn by an
 * embedded tree component, jtree, and mouse presses there and Ctrl+Left/Right keys are passed to
 * that tree to expand or collapse nodes. Column names or a root given before any model exists are
 * cached, and a TreeTableModel is built once both are known. Plain TableModels also work: sorting
 * either goes to the TreeTableModel or reads the rows out, sorts them and writes them back. Around
 * sorts, expansions and display-mode switches the selection is pushed onto a stack by row identity
 * and restored afterwards, with selection listeners detached while the outermost save is open. The
 * class also provides cell popup menus, link cells with a hover cursor, painted zones and
 * JTree-style accessors.
 */
package com.ralnoro.swing.visuals.treetable;

import com.ralnoro.text.SASFormat;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;

import javax.accessibility.AccessibleContext;
import javax.swing.CellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.TreeUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Position;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeTable extends JTable {

static public final String RB_KEY="TreeTable.";

/**
 * The embedded tree. It is created by setModel the first time a TreeTableModel is installed, then
 * reused for later models. It stays null until then, which is why every forwarding accessor checks
 * it.
 */
TreeTableRowRE jtree;
/**
 * May hold zero or a negative value, which tableChanged reads as "size each row from its cell
 * renderers"; JTable itself is always given at least 1.
 */
int rowHeight=1; /* saved rowHeight - ignored by JTable */
/**
 * Renderer for the tree column while displayedAsTree is true; flatTreeCellRenderer is the one used
 * while it is false. _setDisplayedAsTree swaps them on the column.
 */
TableCellRenderer treeTreeCellRenderer;
TableCellRenderer flatTreeCellRenderer;

String[] columnNames;
/**
 * Root and column names remembered when only one of them has been supplied and no model exists
 * yet. The Cached flags say whether a value is held, because null is a legal root.
 */
TreeNode rootNode;
boolean columnNamesCached;
boolean rootNodeCached;

/**
 * Set before super.setModel runs, so the overridden methods JTable calls during that switch
 * already see the new model.
 */
TableModel model;

Color[] bgcolors;
Color[] fgcolors;

/**
 * Only counts expansions and collapses. Callers reset expansionEvents to 0 before handing an event
 * to the tree, then test it afterwards to learn whether a node actually toggled.
 */
TreeExpansionListener expansionEventToDataChangedEventRelay;
/**
 * Registered on whichever model is current, and moved to the new model by setModel; it revalidates
 * and repaints the table on every model change.
 */
TableModelListener modelChangeToRevalidateRelay;

/**
 * Each IsValid flag says whether the explicit value beside it overrides the model's or JTable's
 * own answer.
 */
boolean wholeTableEditable;
int preferredScrollableViewportWidth;
int preferredScrollableViewportHeight;
boolean wholeTableEditableIsValid;
boolean preferredScrollableViewportWidthIsValid;
boolean preferredScrollableViewportHeightIsValid;

/**
 * Ordered sort fields, given as model column indexes with a direction. It also serves as the
 * Comparator for rows of plain table models.
 */
protected ConcatenatedFieldComparator sortCriteria;

protected boolean displayedAsTree;
protected JTableHeader sortHeader;
protected MouseListener sortHeaderListener;

Zones zones;

/**
 * Incremented by the expansion relay; consumingEvents is true while the rest of an already handled
 * mouse gesture is being swallowed.
 */
protected int expansionEvents;
protected boolean consumingEvents;
protected boolean preserveSelectionAcrossNodeExpansion;

/**
 * Counts of each event kind swallowed since consumingEvents was set. They let the mouse handlers
 * recognise the release, drags and click that belong to the same gesture.
 */
protected int pressCount;
protected int dragCount;
protected int releaseCount;
protected int clickCount;

protected JPopupMenu cellPopup;
protected boolean cellPopupEnabled;
/**
 * Row and column under the pointer when the popup was shown; CellActionRelay reports these, not
 * where the menu item itself was clicked.
 */
protected int popupCellRow;
protected int popupCellColumn;
/**
 * Maps menu item text to its CellAction, so item names act as unique keys.
 */
protected Hashtable cellPopupActions;

/**
 * AWTEventMulticaster chain of link listeners; null while none are registered.
 */
protected ActionListener linkListenerList;
protected Color linkFgColor;
protected Cursor linkCursor;
protected Cursor defaultCursor;
/**
 * mouseCell stores the column in x and the row in y; both are -1 when the pointer is over no cell.
 */
protected Point mouseLocation;
protected Point mouseCell;
protected boolean mouseIsOverLink;

private boolean sortEnabled = true;

public TreeTable() {
    super();
    init();
    }

public TreeTable(String[] columnNames) {
    init();
    setColumnNames(columnNames);
    }

public TreeTable(TreeNode root, String[] columnNames) {
    init();
    setColumnNames(columnNames);
    setRoot(root);
    }

/**
 * super(model) already calls the overridden setModel while this class's fields still hold
 * defaults. init then resets model to null, so setModel is called again to install the model
 * together with the tree and the listeners.
 */
public TreeTable(TableModel model) {
    super(model);
    init();
    setModel(model);
    }

protected void init() {

    model=null;
    // The field initializer of 1 runs only after JTable's constructor has set its own default
    // height, so copy JTable's value back so both agree.
    rowHeight = super.getRowHeight();

    flatTreeCellRenderer = null;

    // Null unless JTable's constructor already installed a TreeTableModel; otherwise setModel
    // fills this in when it creates the tree.
    treeTreeCellRenderer = jtree;

    expansionEventToDataChangedEventRelay = new TreeExpansionListener() {
        @Override
		public void treeExpanded(TreeExpansionEvent e) {
	    expansionEvents++;
	    return;
            }
        @Override
		public void treeCollapsed(TreeExpansionEvent e) {
	    expansionEvents++;
	    return;
            }
        };

    
    modelChangeToRevalidateRelay=new TableModelListener() {
        @Override
		public void tableChanged(TableModelEvent e) {
	    TreeTable.this.revalidate();
            TreeTable.this.repaint();
            }
        };
    
    rootNode=null;
    columnNames=null;
    columnNamesCached=false;
    rootNodeCached=false;
    
    // No explicit editability or viewport size yet, so JTable's and the model's defaults apply.
    wholeTableEditableIsValid=false;
    preferredScrollableViewportWidthIsValid=false;
    preferredScrollableViewportHeightIsValid=false;
    zones=new Zones(this);
    zones.setEnabled(false);
    displayedAsTree=true;
    expansionEvents=0;
    consumingEvents=false;
    preserveSelectionAcrossNodeExpansion=true;

    // Must run before headerWorkaround: installing the new header goes through setTableHeader,
    // which registers sortHeaderListener.
    sortInit();

    headerWorkaround();
    
    // Wraps the renderers JTable created for these classes, so it relies on JTable's defaults
    // already existing.
    overrideRenderer(Object.class);
    overrideRenderer(Boolean.class);
    overrideRenderer(Double.class);
    overrideRenderer(Number  .class);
    getTableHeader().setDefaultRenderer(new MultiLineHeaderCellRenderer());

    makeCellPopup();
    
    // When a keystroke starts editing, the editor component receives focus rather than the table.
    setSurrendersFocusOnKeystroke(true);
    
    linkFgColor=Color.blue;
    linkCursor=new Cursor(Cursor.HAND_CURSOR);
    // Captured before any link hover changes the cursor, so it can be restored when the pointer
    // leaves a link.
    defaultCursor=super.getCursor();
    mouseLocation=new Point(-1,-1);
    mouseCell=new Point(-1,-1);
    mouseIsOverLink=false;

    }


/**
 * Wraps the current default renderer for class c in a SasCellRenderer and installs a fresh
 * SasCellEditor for the same class.
 */
protected void overrideRenderer(Class c) {
    setDefaultRenderer(
        c, 
        new SasCellRenderer(
	    getDefaultRenderer(c)
	    )
	);
    setDefaultEditor(
        c, 
        new SasCellEditor() 
	);
    }

protected void headerWorkaround() {
    // replace the default header with a TreeTableHeader on the same column model
    TableColumnModel cm=getTableHeader().getColumnModel();
    TreeTableHeader h=new TreeTableHeader(cm);
    setTableHeader(h);
    }

protected void makeCellPopup() {
    cellPopup=new JPopupMenu();
    cellPopupActions=new Hashtable();
    addPredefinedCellPopupItems();
    // The menu is filled with the predefined actions but stays off until
    // setCellPopupEnabled(true).
    cellPopupEnabled=false;
    }

public void setCellPopupEnabled(boolean b) {
    cellPopupEnabled = b;
    return;
    }

public boolean isCellPopupEnabled() {
    return cellPopupEnabled;
    }

protected void showCellPopup(Point xy) {
    // Either value is -1 when the point lies outside the cells.
    popupCellRow=rowAtPoint(xy);
    popupCellColumn=columnAtPoint(xy);
    updateCellPopupEnabledItems(popupCellRow,popupCellColumn);
    cellPopup.show(this, xy.x, xy.y);
    return;
    }

/**
 * An action whose name is already registered replaces the old item; the new item is always
 * appended at the end of the menu.
 */
public void addCellPopupItem(CellAction action) {
    String name = action.getName();
    if (cellPopupActions.containsKey(name))
        removeCellPopupItem(name);
    JMenuItem item=new JMenuItem(name);
    item.addActionListener(new CellActionRelay(action));
    cellPopup.add(item);
    cellPopupActions.put(name,action);
    return;
    }

public void removeCellPopupItem(String name) {
    if (name==null) 
        return;
    // The index advances only when nothing was removed, because a removal shifts the later
    // components down into slot i. Every item with that text is removed. Every popup component is
    // cast to JMenuItem.
    for (int i=0;i<cellPopup.getComponentCount();)
        {
        JMenuItem mi=(JMenuItem) cellPopup.getComponent(i);
        if (mi.getText().equals(name))
            cellPopup.remove(i);
        else
            i++;
        }
    cellPopupActions.remove(name);
    return;
    }

/**
 * Components that are not menu items are removed by position without touching the action map.
 */
public void removeCellPopupItem(int i) {
    Component ci=cellPopup.getComponent(i);
    if (ci instanceof JMenuItem)
        {
        JMenuItem mi=(JMenuItem) ci;
        String name=mi.getText();
        cellPopupActions.remove(name);
        }
    cellPopup.remove(i);
    return;
    }
public void removeAllCellPopupItems() {
    cellPopupActions.clear();
    cellPopup.removeAll();
    return;
    }
public void addPredefinedCellPopupItems() {
    for (
        Enumeration predefs=CellAction.getAllPredefinedCellActions();
        predefs.hasMoreElements();
        )
	addCellPopupItem((CellAction)predefs.nextElement());
    return;
    }

/**
 * Each item with a registered action is enabled only if the action accepts this cell and its
 * value; items without an action keep their state.
 */
private void updateCellPopupEnabledItems(int rx, int cx) {
    for (int i=0; i<cellPopup.getComponentCount(); i++)
        {
        JMenuItem mi = (JMenuItem) cellPopup.getComponent(i);
	String name=mi.getText();
	CellAction a=(CellAction)cellPopupActions.get(name);
	if (a!=null)
	    {
	    JTable t=this;
	    Object v=t.getValueAt(rx,cx);
	    mi.setEnabled(a.isAvailable(t,rx,cx,v));
	    }
	}
    return;
    }

/**
 * Turns a menu item's ActionEvent into a CellActionEvent that carries the cell recorded when the
 * popup opened.
 */
private class CellActionRelay implements ActionListener {
    
    CellAction action;
    
    public CellActionRelay(CellAction a)
	{
        action=a;
	return;
	}
    
    @Override
	public void actionPerformed(ActionEvent e)
	{
	action.perform(
	    new CellActionEvent(
		TreeTable.this,
		e.getID(),
		e.getActionCommand(),
		popupCellRow,
		popupCellColumn
		)
	    );
	return;
	}
    
    }

public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // not yet initialized: called while JTable's constructor is still running
    if (rowHeight==0 && defaultRenderersByColumnClass==null) return;
    if (model instanceof TreeTableModel)
	{
        TreeTableModel ttm=(TreeTableModel)model;
        // For a TreeTableModel, each row gets its height again: the row's own height if positive,
        // else the table's saved rowHeight, else the tallest cell renderer. Example: rowHeight 0,
        // row height 0, renderers preferring 16 and 22 pixels gives 22.
        int r1=ttm.getRowCount(true);
        for (int rx=0;rx<r1;rx++)
            {
	    TreeTableRow ttr=ttm.getRowAt(rx,true);
            int h=ttr.getHeight();
            if (h<=0)
        	h=rowHeight;
            // no explicit height: use the tallest cell renderer in the row
            if (h<=0)
                {
                for (int cx=0;cx<getColumnCount();cx++)
                    {
                    int cellHeight=getCellRenderer(rx,cx).getTableCellRendererComponent(this,getValueAt(rx,cx),false,false,rx,cx).getPreferredSize().height;
                    if (cellHeight>h)
                        {
                        h=cellHeight;
                        }
                    }
                }
            super.setRowHeight(rx,h);
            }
	}
    // A single-cell update may change the row's place in the sort order, so the table is re-sorted
    // without firing a further change event.
    if (e!=null && e.getColumn() >= 0 && e.getFirstRow() >= 0 && e.getFirstRow() == e.getLastRow()) {
        int oldRow = e.getFirstRow();
        int newRow = -1;
        TreeTableModel ttm = null;
        TreeTableRow ttr = null;
	if (model instanceof TreeTableModel) {
	    ttm = (TreeTableModel)model;
	    ttr = ttm.getRowAt( oldRow, true );
	    }
	// re-sort without firing a change event, then point the event at the row's new position
	_sort(false);
	// Finds the updated row's new index by object identity and rewrites the event in place, so
	// code that reads this event object afterwards sees the row's position after the sort.
	if (ttm != null && ttr != null && e instanceof TreeTableModel.MutableTableModelEvent) {
	    TreeTableModel.MutableTableModelEvent me = (TreeTableModel.MutableTableModelEvent)e;
    	    int r1=ttm.getRowCount(true);
    	    for (int rx=0;rx<r1;rx++) {
    		TreeTableRow rrx = ttm.getRowAt( rx, true );
    		if (rrx == ttr) {
    		    newRow = rx;
    		    break;
    		    }
    		}
	    if( newRow >= 0 ) {
		me.setFirstRow( newRow );
		me.setLastRow( newRow );
		}
    	    }
	}
    
    }

/**
 * New TableColumns carry no renderer, so the tree renderer is attached again to the column that
 * shows model column 0. Nothing happens if that column is hidden.
 */
public void createDefaultColumnsFromModel() {
    super.createDefaultColumnsFromModel();
    if (displayedAsTree)
        {
        int treeColumnIndex=findTreeColumn();
        if (treeColumnIndex==-1) return;
        TableColumn treeColumn=getColumnModel().getColumn(treeColumnIndex);
        if (treeColumn==null) return;
        treeColumn.setCellRenderer(treeTreeCellRenderer);
        }
    }
    
/**
 * The requested height, even zero, is stored on the row so that tableChanged can apply it again
 * later.
 */
public void setRowHeight(int rx,int height) {
    if (model instanceof TreeTableModel)
	{
	TreeTableModel ttm=(TreeTableModel)model;
	TreeTableRow ttr=ttm.getRowAt(rx);
	ttr.setHeight(height);
	}
    // JTable rejects row heights <= 0, so fall back to the default height
    if (height<=0)
	height=getRowHeight();
    super.setRowHeight(rx,height);
    return;
    }
/**
 * Clears every row's own height so the table-wide value applies to all rows. The raw value is kept
 * in rowHeight, while JTable receives at least 1. Example: setRowHeight(0) gives JTable 1, then
 * tableChanged sizes each row from its renderers.
 */
public void setRowHeight(int newRowHeight) {
    if (model instanceof TreeTableModel)
	{
        TreeTableModel ttm=(TreeTableModel)model;
        int r1=ttm.getRowCount(false);
        for (int rx=0;rx<r1;rx++)
            {
            TreeTableRow ttr=ttm.getRowAt(rx,false);
            ttr.setHeight(0);
            }
	}
    rowHeight = newRowHeight;
    int jtableRowHeight = newRowHeight;
    if (jtableRowHeight<1)
	jtableRowHeight=1;
    super.setRowHeight(jtableRowHeight);
    // recompute row heights from the cell renderers
    if (newRowHeight<=0)
        tableChanged(new TableModelEvent(model));
    return;
    }

/**
 * Rejects names containing null before changing anything. A null array only clears the cache.
 * Otherwise the names go to the current model, or combine with a cached root into a new
 * TreeTableModel, or are cached.
 */
public void setColumnNames(String[] names) {
    if (names!=null)
	for (int i=0;i<names.length;i++)
	    if (names[i]==null)
		throw new IllegalArgumentException("names["+i+"]==null");

    columnNames=null;
    columnNamesCached=false;

    if (names == null)
        return;

    if (model!=null && model instanceof TreeTableModel)
	{
	((TreeTableModel)model).setColumnNames(names);
	return;
        }
    else if (model!=null && model instanceof DefaultTableModel)
	{
	((DefaultTableModel)model).setColumnIdentifiers(names);
	return;
        }
    else if (rootNodeCached)
        {
        setModel(new TreeTableModel(rootNode, names));
	return;
        }
    else
        {
	columnNames=names;
	columnNamesCached=true;
	return;
        }
    }

/**
 * A mutable root is detached from its parent first. A non-mutable root that still has a parent is
 * rejected.
 */
public void setRoot(TreeNode root) {

    rootNode=null;
    rootNodeCached=false;

    if (root!=null)
	{
	if (root instanceof MutableTreeNode)
	    ((MutableTreeNode)root).removeFromParent();
	else if (root.getParent()!=null)
	    throw new IllegalArgumentException("root.parent!=null && !root instanceof MutableTreeNode");
    	}

    if (model!=null && model instanceof TreeTableModel)
        {
	((TreeTableModel)model).setRoot(root);
	return;
        }
    else if (model!=null)
        {
        // A plain model is replaced by a TreeTableModel with the same column names, so its data is
        // not carried over.
        String[] names=new String[model.getColumnCount()];
        for (int i=0;i<names.length;i++) names[i]=model.getColumnName(i);
        setModel(new TreeTableModel(root, names));
        return;
        }
    else if (columnNamesCached)
        {
        setModel(new TreeTableModel(root, columnNames));
	return;
        }
    else
	{
	rootNode=root;
	rootNodeCached=true;
	return;
        }
    }

/**
 * Unhooks the tree and the relay from the old model before switching. m must not be null, since
 * its column count is read first. The column-name and root caches always end up cleared.
 */
public void setModel(TableModel m) {

    TableModel oldModel=model;
    model=m;

    if (jtree!=null &&
        expansionEventToDataChangedEventRelay!=null)
	{
	jtree.removeTreeExpansionListener(expansionEventToDataChangedEventRelay);
	}
    if (oldModel!=null &&
        modelChangeToRevalidateRelay!=null)
	{
	oldModel.removeTableModelListener(modelChangeToRevalidateRelay);
	}
    if (oldModel!=null &&
        oldModel instanceof TreeTableModel)
        {
	((TreeTableModel)oldModel).setTree(null);
	((TreeTableModel)oldModel).setTreeTable(null);
        }

    columnNames=new String[m.getColumnCount()];
    for (int i=0; i<columnNames.length; i++)
	columnNames[i]=m.getColumnName(i);
    
    // JTable's own setModel fires a structure change. That reaches createDefaultColumnsFromModel
    // and tableChanged, which read the model field set above.
    super.setModel(model);

    TreeTableModel ttm=null;
    
    if (m instanceof TreeTableModel)
        {
        ttm=(TreeTableModel) m;
	
	if (jtree==null)
	    {
	    jtree=new TreeTableRowRE();
	    if (treeTreeCellRenderer==null)
		treeTreeCellRenderer = jtree;
	    }
        ttm.setTree(jtree);
        ttm.setTreeTable(this);
	
	// The tree copies the table's colours, font and missing border so tree cells look like the
	// other cells.
	jtree.setBackground(getBackground());
	jtree.setForeground(getForeground());
	jtree.setSelectionBackground(getSelectionBackground());
	jtree.setSelectionForeground(getSelectionForeground());
	jtree.setBorder(null); 
	jtree.setFont(getFont());

	jtree.setTable(this);

	// Reapplies the current mode to the freshly created tree column and to the new model.
	_setDisplayedAsTree(displayedAsTree);
	
	if (expansionEventToDataChangedEventRelay!=null)
            jtree.addTreeExpansionListener(expansionEventToDataChangedEventRelay);
	
	// Makes AWT call processMouseEvent even when no mouse listener is registered.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

    if (model!=null &&
        modelChangeToRevalidateRelay!=null)
	{
	model.addTableModelListener(modelChangeToRevalidateRelay);
	}

    rootNode=null;
    columnNames=null;
    columnNamesCached=false;
    rootNodeCached=false;

    return;
    }

protected void processMouseMotionEvent(MouseEvent e) {
    setMouseLocation(e.getX(),e.getY());

    // While a gesture is being swallowed, only drags between its press and its release are
    // dropped. Any other motion ends the swallowing and is handled normally.
    if (consumingEvents)
        {
	if (e.getID()==MouseEvent.MOUSE_DRAGGED &&
	    pressCount==1 && 
	    releaseCount==0 &&
	    clickCount==0) { dragCount++; return; }
	else
	    consumingEvents=false;
        }

    super.processMouseMotionEvent(e);

    return;
    }

protected void processMouseEvent(MouseEvent e) {

    int e_row,e_col;
    setMouseLocation(e.getX(),e.getY());
    e_col=mouseCell.x;
    e_row=mouseCell.y;
    
    // Moves the stored location to (-1,-1), so no cell counts as hovered once the pointer leaves.
    if (e.getID()==MouseEvent.MOUSE_EXITED)
	setMouseLocation(-1,-1);

    // swallow the rest of a press/release/click sequence that was already handled
    if (consumingEvents)
        switch (e.getID())
            {
            case MouseEvent.MOUSE_PRESSED:
		if (pressCount==0 && 
		    dragCount==0 && 
		    releaseCount==0 &&
		    clickCount==0) { pressCount++; e.consume(); return; }
		else
		    consumingEvents=false;
		break;
	
            case MouseEvent.MOUSE_RELEASED:
		if (pressCount==1 && 
		    releaseCount==0 &&
		    clickCount==0) { releaseCount++; 
		if (dragCount>0) consumingEvents=false;e.consume(); return; }
		else
		    consumingEvents=false;
		break;

	    case MouseEvent.MOUSE_ENTERED:
	    case MouseEvent.MOUSE_EXITED:
		e.consume(); return;
	    
            case MouseEvent.MOUSE_CLICKED:
		if (pressCount==1 && 
		    dragCount==0 && 
		    releaseCount==1 &&
		    clickCount==0) { clickCount++; 
		    consumingEvents=false;e.consume(); return; }
		else
		    consumingEvents=false;
		break;
	    default:
		consumingEvents=false;
        	break;
	    }

    // A press outside the cell being edited commits the edit and swallows the whole gesture, so
    // that click does nothing else. The result of stopCellEditing is not checked.
    if (
	isEditing() && 
	e.getID()==MouseEvent.MOUSE_PRESSED &&
	(getEditingRow()!=e_row ||
	 getEditingColumn()!=e_col))
	{
	getCellEditor().stopCellEditing();
	consumingEvents=true;
	pressCount=1;
	clickCount=0;
	releaseCount=0;
	dragCount=0;
	e.consume();
	return;
	}
	
    // The popup is shown without consuming the event, so handling continues below.
    if (cellPopupEnabled && e.isPopupTrigger())
        {
	showCellPopup(e.getPoint());
        }

    // Only single presses without Ctrl in the tree column are offered to the tree.
    if (e.getID()==MouseEvent.MOUSE_PRESSED &&
        e.getClickCount()<2 &&
	displayedAsTree &&
        jtree!=null &&
	!e.isControlDown())
        {
        int treeColumnIndex=findTreeColumn();
        if (treeColumnIndex==e_col)
            {
	    // Left edge of the tree column: the summed widths of all view columns to its left.
	    int treeX0=0;
            for (int i=0;i<treeColumnIndex;i++)
            	treeX0+=columnModel.getColumn(i).getWidth();

	    Rectangle e_row_rect = getCellRect(e_row,e_col,false);
	    int e_row_y=e_row_rect.y;
	    int e_row_h=e_row_rect.height;
            // The tree is given the clicked row's height, so tree row e_row spans e_row*h up to
            // (e_row+1)*h. Example: row 3, height 20, cell top at 70, press at y=75 gives tree y
            // 60+5=65, inside tree row 3.
            jtree.setRowHeight(e_row_h);
            
            // translate the press into the tree's coordinate space so it can toggle expansion
            MouseEvent fudged_e=new MouseEvent(
        	jtree,
        	e.getID(),
        	e.getWhen(),
        	e.getModifiers(),
        	e.getX()-treeX0,
        	e_row*e_row_h+(e.getY()-e_row_y),
        	e.getClickCount(),
        	e.isPopupTrigger(),
        	e.getButton()
        	);
	    expansionEvents=0;

	    preTreeExpand();

	    int old_nr=getRowCount();

            jtree.dispatchEvent(fudged_e);

	    int new_nr=getRowCount();

	    postTreeExpand(old_nr,new_nr,e_row_y,e_row_h,e_row);

            // The tree toggled a node, so the press and the rest of its gesture are withheld from
            // JTable.
            if (expansionEvents>0)
		{
		consumingEvents=true;
		pressCount=1;
		clickCount=0;
		releaseCount=0;
		dragCount=0;
		e.consume();
		return;
		}
	
            }
        }
	
    // Only a plain single left press counts: apart from the button-1 bits, no modifier may be set.
    // A link press fires the link listeners and swallows the gesture.
    if (
	e.getID()==MouseEvent.MOUSE_PRESSED &&
	e.getButton()==MouseEvent.BUTTON1 &&
	(e.getModifiers()&~(InputEvent.BUTTON1_MASK | InputEvent.BUTTON1_DOWN_MASK))==0
	&&
        e.getClickCount()<2
	&&
        isCellLink(e_row,e_col)
	&&
	linkListenerList!=null
	)
	{
	linkListenerList.actionPerformed(
	    new CellActionEvent(
		this,
		ActionEvent.ACTION_PERFORMED,
		getLinkCommand(e_row,e_col),
		e_row,
		e_col
		)
	    );
	consumingEvents=true;
	pressCount=1;
	clickCount=0;
	releaseCount=0;
	dragCount=0;
	e.consume();
	return;
	
	}

    super.processMouseEvent(e);
    
    return;
    }

/**
 * Ctrl+Left and Ctrl+Right never reach JTable's own key handling, whether or not a node toggled;
 * the event is consumed only when one did.
 */
protected void processKeyEvent(KeyEvent keyevent) {
    // Ctrl+Left collapses, Ctrl+Right expands the lead row's node
    if (keyevent.getModifiers()==KeyEvent.CTRL_MASK && 
	keyevent.getID()==KeyEvent.KEY_PRESSED &&
	(keyevent.getKeyCode()==KeyEvent.VK_LEFT ||
	 keyevent.getKeyCode()==KeyEvent.VK_RIGHT))
	{
        // Uses the lead row; with none the key is ignored. A missing lead column falls back to
        // column 0, which only matters for the cell rectangle.
        int e_row = selectionModel.getLeadSelectionIndex();
        int e_col = columnModel.getSelectionModel().getLeadSelectionIndex();

        if (e_row < 0)
        	return;
    	if (e_col < 0)
    	    e_col = 0;


        Object rowObj = getRow( e_row );

        // Rows of plain table models are Object arrays, not tree rows, so there is nothing to
        // toggle.
        if( !(rowObj instanceof TreeTableRow) )
            return;

        TreePath path = new TreePath(((TreeTableRow)rowObj).getPath());
	    Rectangle e_row_rect = getCellRect(e_row,e_col,false);
	    int e_row_y=e_row_rect.y;
	    int e_row_h=e_row_rect.height;
	
	expansionEvents=0;

	preTreeExpand();

	int old_nr=getRowCount();

        if (jtree.isExpanded(path) &&
	    keyevent.getKeyCode()==KeyEvent.VK_LEFT)
	    jtree.collapsePath(path);
        else if (!jtree.isExpanded(path) &&
	    keyevent.getKeyCode()==KeyEvent.VK_RIGHT)
	    jtree.expandPath(path);

	int new_nr=getRowCount();

	postTreeExpand(old_nr,new_nr,e_row_y,e_row_h,e_row);
	
	if (expansionEvents>0)
	    {
	    keyevent.consume();
	    return;
	    }
	}
    else
	{
	super.processKeyEvent(keyevent);
	}
    return;
    }

/**
 * Either takes a selection snapshot, which also detaches the listeners if it is the outermost
 * save, or only detaches the listeners.
 */
private void preTreeExpand()
    {
	
    if (preserveSelectionAcrossNodeExpansion)
        {
	saveSelectionState();
        }
    else
        {
	disconnectSelectionListeners();
	}
	
    return;
    }
    
private void postTreeExpand(int old_nr, int new_nr, int e_row_y, int e_row_h, int e_row)
    {
    // Positive when rows appeared under e_row, negative when they were hidden. If the tree scrolls
    // on expand, the new rows just below e_row are scrolled into view.
    int newlyVisibleRows=new_nr-old_nr;
    if (newlyVisibleRows>0 && jtree.getScrollsOnExpand())
        {
	int newlyVisibleHeight=0;
        for (int i=1; i<=newlyVisibleRows; i++)
    	    newlyVisibleHeight+=getCellRect(e_row+i,0,true).height;

    	Rectangle newArea = 
    	    new Rectangle(
        	    0,
        	    e_row_y+e_row_h,
        	    getWidth(),
        	    newlyVisibleHeight
        	    );
    	scrollRectToVisible(newArea);
    	validate();
        }

    // The snapshot taken by preTreeExpand; the anchor is the first saved anchor-range row and the
    // lead is the last.
    SelectionState ss = selectionStateStack.empty() ? null : (SelectionState) selectionStateStack.peek();
    int old_anchor=-1;
    int old_lead=-1;
    int numAnchorRows=(ss==null)?0:ss.anchorRowNumbers.length;
    if (numAnchorRows>0)
	{
	old_anchor=ss.anchorRowNumbers[0];
	old_lead=ss.anchorRowNumbers[numAnchorRows-1];
	}
    // Only when a node really toggled and the anchor range reaches below the toggled row are the
    // saved row numbers shifted to the new layout.
    if (preserveSelectionAcrossNodeExpansion && 
        expansionEvents>0 &&
        newlyVisibleRows!=0 &&
	(old_anchor>e_row || 
	 old_lead>e_row))
	{
	int new_anchor=old_anchor;
	int new_lead=old_lead;
	// shift the anchor range by the rows that appeared or disappeared below e_row
	if (newlyVisibleRows>0)
	    {
	    // Expanding example: e_row 2, anchor 5, lead 8, 3 new rows gives anchor 8 and lead 11. An
	    // anchor at or above e_row cuts the lead back to e_row.
	    if (old_anchor>e_row)
		new_anchor+=newlyVisibleRows;
	    if (old_anchor<=e_row)
		new_lead=e_row;
	    else if (old_lead<=e_row)
		new_lead=e_row+newlyVisibleRows+1;
	    else
		new_lead+=newlyVisibleRows;
	    }
	else
	    {
	    // Both ends lay inside the hidden rows, so the range collapses onto the collapsed node.
	    // Example: e_row 2, anchor 5, lead 6, 4 rows hidden gives anchor 2 and lead 2.
	    if ((old_anchor>e_row &&
		old_anchor+newlyVisibleRows<=e_row) &&
		(old_lead>e_row &&
		old_lead+newlyVisibleRows<=e_row))
		{
		new_lead=e_row;
		new_anchor=e_row;
		}
	    else
		{
		// Otherwise each end below e_row moves up by the hidden count; an end that would land
		// above e_row is clamped to e_row, or to the row after it when both ends were below e_row.
		int bias=(old_anchor>e_row && old_lead>e_row)?1:0;
		if (new_anchor>e_row) 
		    {
		    new_anchor+=newlyVisibleRows; 
		    if (new_anchor<=e_row) new_anchor=e_row+bias;
		    }
		if (new_lead>e_row)
		    {
		    new_lead+=newlyVisibleRows;
		    if (new_lead<e_row) new_lead=e_row+bias;
		    }
               	}
            }

	// rebuild the anchor range rows and row numbers
	int nrows=1+((new_lead>new_anchor)?(new_lead-new_anchor):(new_anchor-new_lead));
	int dir=(new_lead>new_anchor)?1:-1;
	Object[] newAnchorRows=new Object[nrows];
	int[] newAnchorRowNumbers=new int[nrows];
	int old_rxx=0;

	int new_rx=new_anchor;
	for (int i=0;i<nrows;i++)
	    {
	    // Rows at or above e_row keep their number; the others are mapped back by the shift. The
	    // search index old_rxx only moves forward, so the old numbers are expected in the same
	    // order.
	    int old_rx=(new_rx<=e_row)?new_rx:new_rx-newlyVisibleRows;
	    for (;
		 old_rxx < ss.anchorRowNumbers.length && 
		    ss.anchorRowNumbers[old_rxx] != old_rx;
		 old_rxx++)
		;

	    newAnchorRowNumbers[i]=new_rx;
	    newAnchorRows[i]=getRow(new_rx);
	    // A row new to the range decides anchorRowsSelected from whether its number appears among
	    // the saved selected row numbers.
	    if (old_rxx>=ss.anchorRowNumbers.length)
		{
		ss.anchorRowsSelected=false;
	
		for (int sx=0;sx<ss.selectedRowNumbers.length;sx++)
		    {
		    if (ss.selectedRowNumbers[sx]==new_rx)
			{
			ss.anchorRowsSelected=true;
			break;
			}
		    }
		}
	    new_rx+=dir;
	    }
	    
	ss.anchorRowNumbers=newAnchorRowNumbers;
	ss.anchorRows=newAnchorRows;
	}

    // Apply the adjusted snapshot only if something toggled; otherwise drop it without touching
    // the selection.
    if (preserveSelectionAcrossNodeExpansion)
	{
	if (expansionEvents>0)
	    {
	    restoreSelectionState();
	    }
	else
	    {
	    discardSavedSelectionState();
	    }
	}
    else
	{
	reconnectSelectionListeners();
	}
	
    return;
    }
    
public synchronized void addLinkListener(ActionListener l) {
    linkListenerList=AWTEventMulticaster.add(linkListenerList,l);
    return;
    }

public synchronized void removeLinkListener(ActionListener l) {
    linkListenerList=AWTEventMulticaster.remove(linkListenerList,l);
    return;
    }
    
/**
 * Only a TreeTableModel can supply link commands, so with any other model no cell is a link.
 */
public boolean isCellLink(int rx, int cx) {
    if (rx<0 ||
	cx<0)
	return false;
    return getLinkCommand(rx,cx)!=null;
    }

public String getLinkCommand(int rx, int cx) {
    if (rx<0 ||
	cx<0)
	return null;
    else
	{
	if (model instanceof TreeTableModel)
	    {
	    // The view column is converted to the model column before the model is asked.
	    int mcx=getColumnIndex(cx);
	    if (mcx<0) return null;
	    return ((TreeTableModel)model).getLinkCommand(rx,mcx,true);
	    }
	else
	    return null;
	}
    }
    
public void setLinkCommand(int rx, int cx, String cmd) {
    if (rx<0 ||
	cx<0)
	return;
    else
	{
	if (model instanceof TreeTableModel)
	    {
	    int mcx=getColumnIndex(cx);
	    if (mcx<0) return;
	    ((TreeTableModel)model).setLinkCommand(cmd,rx,mcx,true);
	    return;
	    }
	else
	    return;
	}
    }
    
public void setLinkForeground(Color lfg) {
    linkFgColor=lfg;
    return;
    }
    
public Color getLinkForeground() {
    return linkFgColor;
    }

public void setNormalCursor(Cursor c) {
    defaultCursor=c;
    return;
    }
    
public Cursor getNormalCursor() {
    return defaultCursor;
    }

public void setLinkCursor(Cursor c) {
    linkCursor=c;
    return;
    }
    
public Cursor getLinkCursor() {
    return linkCursor;
    }

public boolean isMouseOver(int rx,int cx) {
    return mouseCell.x==cx && mouseCell.y==rx;
    }
    
/**
 * The cursor changes only when the pointer crosses a link boundary. The old and the new link cell
 * are repainted whenever the hovered cell changes.
 */
private void setMouseLocation(int x,int y) {
    mouseLocation.x=x;
    mouseLocation.y=y;

    int rx = rowAtPoint(mouseLocation);
    int cx = columnAtPoint(mouseLocation);
    
    boolean mouseWasOverLink=mouseIsOverLink;
    mouseIsOverLink=isCellLink(rx,cx);
    if (mouseIsOverLink!=mouseWasOverLink)
	super.setCursor(mouseIsOverLink?linkCursor:defaultCursor);
    
    if (mouseCell.x!=cx ||
        mouseCell.y!=rx)
        {
	if (mouseWasOverLink)
	    repaint(getCellRect(mouseCell.y,mouseCell.x,true));
	if (mouseIsOverLink)
	    repaint(getCellRect(rx,cx,true));
	mouseCell.x=cx;
	mouseCell.y=rx;
	}
    }

public void setPreserveSelectionAcrossNodeExpansion(boolean b) {
    preserveSelectionAcrossNodeExpansion=b;
    return;
    }
    
public boolean getPreserveSelectionAcrossNodeExpansion() {
    return preserveSelectionAcrossNodeExpansion;
    }
    
/**
 * When row selection is off, only Ctrl+Shift style calls (toggle and extend) reach JTable; all
 * other selection changes are ignored.
 */
public void changeSelection(int rx,int cx,boolean toggle,boolean extend) {
	if (getRowSelectionAllowed() || (toggle && extend))
		super.changeSelection(rx,cx,toggle,extend);
    return;
    }

    public int findTreeColumn() {
	// the tree is drawn in the view column that shows model column 0
	int treeColumnIndex = getColumnPosition(0);
	return treeColumnIndex;
        }

    public int getColumnIndex( Object id )
    {
        int columnPosition = columnModel.getColumnIndex( id );
        return getColumnIndex(columnPosition);
    }
    
    public int getColumnIndex( int columnPosition )
    {
        return columnModel.getColumn(columnPosition).getModelIndex();
    }
    
    /**
     * Linear search over the view columns; -1 when the model column is not shown.
     */
    public int getColumnPosition( int columnIndex )
    {
    	for( int cp = 0; cp < columnModel.getColumnCount(); cp++ )
    	{
    	    if( getColumnIndex( cp ) == columnIndex )
    		return cp;
    	}
    	return -1;
    }
    
    /**
     * The tree column keeps two renderers, and both receive the format. The tree one wraps the
     * tree component as its inner renderer and is put on the column only in tree mode. Other
     * columns update or replace their own renderer, and every column gets a formatting editor.
     */
    public void setColumnFormat( int columnPosition, SASFormat f )
	{
        TableColumn c=getColumnModel().getColumn(columnPosition);
	if( columnPosition == findTreeColumn() )
	    {
	    if( flatTreeCellRenderer instanceof SasCellRenderer )
		((SasCellRenderer)flatTreeCellRenderer).setFormat( f );
	    else
		{
		flatTreeCellRenderer = new SasCellRenderer( f );
		c.setCellRenderer( flatTreeCellRenderer );
		}
	    if( treeTreeCellRenderer instanceof SasCellRenderer )
		((SasCellRenderer)treeTreeCellRenderer).setFormat( f );
	    else
		{
		treeTreeCellRenderer = new SasCellRenderer( f );
		((SasCellRenderer)treeTreeCellRenderer).setInnerRenderer( jtree );
		if( displayedAsTree )
		    c.setCellRenderer( treeTreeCellRenderer );
		}
	    }
	else
	    {
	    TableCellRenderer r = c.getCellRenderer();
	    if( r instanceof SasCellRenderer )
		((SasCellRenderer)r).setFormat( f );
	    else
		c.setCellRenderer( new SasCellRenderer( f ));
	    }

	TableCellEditor e = c.getCellEditor();
	if( e instanceof SasCellEditor )
	    ((SasCellEditor)e).setFormat( f );
	else
	    c.setCellEditor( new SasCellEditor( f ));
	}

    /**
     * Returns the format only when the renderer and the editor hold the same SASFormat object;
     * otherwise null, including when neither is a Sas renderer or editor.
     */
    public SASFormat getColumnFormat( int columnPosition )
    {
	SASFormat rf = null;
	SASFormat ef = null;
        TableColumn c=getColumnModel().getColumn(columnPosition);
    	TableCellRenderer r = c.getCellRenderer();
    	if( r instanceof SasCellRenderer )
    	    rf = ((SasCellRenderer)r).getFormat();
    	CellEditor e = c.getCellEditor();
    	if( e instanceof SasCellEditor )
    	    ef = ((SasCellEditor)e).getFormat();
    	return ef == rf ? ef : null;
    }
    
    public void expandToDepth( int d, boolean c )
    {
	if( model instanceof TreeTableModel )
	    ((TreeTableModel)model).expandToDepth( d, c );
    }
    
    /**
     * Acts only on a real change; _setDisplayedAsTree itself always reapplies the mode, which
     * setModel and setFlatCellRenderer rely on.
     */
    public void setDisplayedAsTree( boolean d )
    {
	if (displayedAsTree!=d)
	    _setDisplayedAsTree(d);
    }
    
    private void _setDisplayedAsTree( boolean d )
    {
	boolean d0 = displayedAsTree;
	int treeColumnIndex = findTreeColumn();
	
	// With model column 0 hidden nothing changes, not even displayedAsTree.
	if( treeColumnIndex == -1 )
	    return;

	saveSelectionState();

        TableColumn treeColumn=getColumnModel().getColumn(treeColumnIndex);

        // The renderer the column shows now is saved into the slot of the mode being left, so a
        // renderer set directly on the column survives the switch.
        if( d && !d0 )
	    flatTreeCellRenderer = treeColumn.getCellRenderer();
	else if( d0 & !d )
	    treeTreeCellRenderer = treeColumn.getCellRenderer();
	if( d )
	    {
	    treeColumn.setCellRenderer(
		treeTreeCellRenderer
		);
	    }
	else
	    {
	    treeColumn.setCellRenderer( 
		flatTreeCellRenderer
		);
	    }
        
	// The model changes its rows for the new mode, so the selection is saved above and restored
	// below by row identity.
	if( model instanceof TreeTableModel )
	    ((TreeTableModel)model).setDisplayedAsTree( d );

        displayedAsTree=d;
        restoreSelectionState();
        repaint();
        }
    
    public boolean isDisplayedAsTree()
        {
        return displayedAsTree;
        }
    
    public void clearZones()
        {
        zones.clear();
        }
    
    /**
     * Tree zones use a depth; data zones use a model field index, and the Object overload maps a
     * column identifier to that index.
     */
    public void addTreeZone( int depth )
        {
        zones.add( new ZoneByTree( depth ));
        }
    
    public void addDataZone( int field )
        {
        zones.add( new ZoneByData( field ));
        }
    
    public void addDataZone( Object id )
        {
        addDataZone( getColumnIndex( id ));
        }
    
    public boolean getZonesEnabled()
        {
        return zones.getEnabled();
        }
    
    public void setZonesEnabled( boolean e )
        {
        zones.setEnabled( e );
        repaint();
        }
    
    public Zones getZones()
        {
	return zones;
	}
    
    public void setZones( Zones z )
        {
	zones = z;
	return;
	}
    
    /**
     * Zones are drawn over the finished table, and only when the graphics context is a Graphics2D.
     */
    public void paint( Graphics g )
        {
        super.paint(g);
        if( g instanceof Graphics2D )
            zones.paint( ((Graphics2D)g), this );
        }
    
    

/************************************************************************

***************************** S O R T I N G ****************************

************************************************************************/

    private void sortInit()
        {
        sortCriteria=new ConcatenatedFieldComparator();
        sortCriteria.setEventSource(this);
        // Sort strings are compared with a Collator for the component's locale.
        setSortLocale(getLocale());
        sortHeaderListener=new MouseAdapter()
            { 
            public void mouseClicked(MouseEvent e) 
        	{
        	sortOnClickedColumn(e);
        	}
            };
        }
    
    /**
     * A null locale leaves the comparator with no collator.
     */
    public void setSortLocale( Locale x )
        {
	Collator c=null;
	if (x!=null)
	    c=Collator.getInstance(x);
	sortCriteria.setCollator(c);
        }
    
    public void clearSortFields()
        {
        sortCriteria.clearFields();
        }
    
    /**
     * Sort fields are model column indexes; the Object overloads find the column by identifier and
     * convert its view position to that index.
     */
    public void addSortField( int s )
        {
        sortCriteria.addField(s);
        }

    public void addSortField( int s, boolean a )
        {
        sortCriteria.addField(s,a);
        }

    public void addSortField( int s, boolean a, Comparator c )
        {
        sortCriteria.addField(s,a,c);
        }

    public void addSortField( int s, boolean a, SASFormat f )
        {
        sortCriteria.addField(s,a,f);
        }

    public void addSortField( Object id )
        {
        addSortField( getColumnIndex( id ));
        }
    
    public void addSortField( Object id, boolean a )
        {
        addSortField( getColumnIndex( id ), a);
        }

    public void addSortField( Object id, boolean a, Comparator c )
        {
        addSortField( getColumnIndex( id ), a, c);
        }

    public void addSortField( Object id, boolean a, SASFormat f )
        {
        addSortField( getColumnIndex( id ), a, f );
        }

    public int getSortLength()
        {
        return sortCriteria.getLength();
        }

    public int getSortField( int i )
        {
        return sortCriteria.getSortField(i);
        }
    
    public boolean getSortAscending( int i )
        {
        return sortCriteria.getAscending(i);
        }

    public Comparator getSortComparator( int i )
        {
        return sortCriteria.getComparator(i);
        }

    public SASFormat getSortFormatter (int i )
        {
        return sortCriteria.getFormatter(i);
        }

    public void addSortListener( ActionListener sl )
        {
        sortCriteria.addActionListener(sl);
        }

    public void removeSortListener( ActionListener sl )
        {
        sortCriteria.removeActionListener(sl);
        }

    public void enableSortEvents()
        {
        sortCriteria.setActionEventsEnabled(true);
        }

    public void disableSortEvents()
        {
        sortCriteria.setActionEventsEnabled(false);
        }

    /**
     * The listener is always removed from the previous header first, so switching headers or
     * toggling sorting never leaves it registered twice, and disabling sorting detaches it.
     */
    protected void listenToHeader()
    {
      if (sortHeader != null)
      {
        sortHeader.removeMouseListener(sortHeaderListener);
      }

      if (isSortEnabled())
      {
        sortHeader = getTableHeader();
        sortHeader.addMouseListener(sortHeaderListener);
      }

    }

  /**
   * If true then TreeTable enables sorting when the user clicks on the header
   * @return true if clicking the header sorts the table
   */
  public final boolean isSortEnabled()
  {
    return sortEnabled;
  }

  /**
   * Enables or Disabled sorting when the user clicks on the header.
   * <p>
   * <b>Note: </b>By default sorting is enabled
   * <p>
   * @param sortEnabled true to sort when the header is clicked
   */
  public final void setSortEnabled(boolean sortEnabled)
  {
    this.sortEnabled = sortEnabled;
    listenToHeader();
  }

    /**
     * Clicking the current primary sort column flips its direction; any other column is put first
     * as ascending. Example: primary column 2 ascending, click 2 gives descending; click 4 gives
     * column 4 ascending in front.
     */
    protected void sortOnClickedColumn(MouseEvent e)
        { 
        JTableHeader h = getTableHeader();
        int columnPosition=h.columnAtPoint(e.getPoint());
        if( columnPosition == -1 ) return;
        int columnIndex = getColumnIndex( columnPosition );
        boolean ascending = true;
        if (sortCriteria.getLength()>0 &&
            sortCriteria.getSortField(0)==columnIndex)
            ascending=!sortCriteria.getAscending(0);
        sortCriteria.prependField(columnIndex,ascending);
        sort();
        }

    public void sort()
        {
        _sort(true);
	return;
        }

    /**
     * A TreeTableModel sorts itself. Otherwise the rows are copied out as value arrays, sorted
     * with sortCriteria, and written back cell by cell.
     */
    public void _sort(boolean fireChangeEvent)
        {
        saveSelectionState();

        if( model instanceof TreeTableModel )
            ((TreeTableModel)model).sort(sortCriteria);
        else
            {
	    int nrows = getRowCount();
	    ArrayList rows = new ArrayList( nrows );
	    for( int rownum = 0; rownum < nrows; rownum++ )
		rows.add( getRow(rownum) );
	    try
	        {
        	Collections.sort(rows, sortCriteria);
	        }
	    catch( UnsupportedOperationException x )
	        {
		// Failures of the sort itself are rethrown as Error.
		throw new Error("coding error! "+x);
		}
	    catch( ClassCastException x )
	        {
		throw new Error("coding error! "+x);
		}
	    // Model listeners, this table included, are detached during the write-back. If the model
	    // fires a per-cell update, each setValueAt would otherwise reach tableChanged, whose
	    // single-cell branch sorts again.
	    disconnectDataModelListeners();
            for( int rownum = 0; rownum < nrows; rownum++ )
                setRow( rownum, rows.get( rownum ) );
            reconnectDataModelListeners();
	    // With listeners back, a single data-changed event is fired, and only if asked for and the
	    // model is an AbstractTableModel.
	    if( fireChangeEvent && model instanceof AbstractTableModel )
                ((AbstractTableModel)model).fireTableDataChanged();
	    }
        restoreSelectionState();
	return;
	}

/************************************************************************************

***************** S E L E C T I O N   M A N A G E M E N T ***************************

************************************************************************************/

Stack selectionStateStack=new Stack();
/**
 * Listeners taken off a DefaultListSelectionModel while snapshots are open; null while they are
 * attached. tableModelListeners plays the same role for model listeners during a sort.
 */
ListSelectionListener[] selectionListeners;
EventListener[] tableModelListeners;

/**
 * Snapshot of one selection: the selected row numbers with their row objects, the anchor-to-lead
 * range stepping from anchor to lead, and whether the anchor was selected, which tells restore
 * whether to add or remove that range.
 */
private class SelectionState {
    int[] selectedRowNumbers;
    int[] anchorRowNumbers;
    Object[] selectedRows;
    Object[] anchorRows;
    boolean anchorRowsSelected;
    }
    
/**
 * Pushes a snapshot onto selectionStateStack; saves may nest. Listeners are detached only by the
 * first push. The stack is null only while JTable's constructor runs, before field initializers.
 */
protected void saveSelectionState()
    {
    if (selectionStateStack==null) return;
    if (selectionStateStack.empty())
        {
	disconnectSelectionListeners();
	}
    SelectionState ss = new SelectionState();
    ss.selectedRowNumbers = getSelectedRows();
    int nsel = ss.selectedRowNumbers.length;
    ss.selectedRows = new Object[nsel];
    for( int i = 0; i < nsel; i++ )
        ss.selectedRows[i] = getRow(ss.selectedRowNumbers[i]);

    int rowCount = getRowCount();

    ListSelectionModel selmodel = getSelectionModel();

    int anchorRowNumber = selmodel.getAnchorSelectionIndex();
    int leadRowNumber = selmodel.getLeadSelectionIndex();

    // anchor or lead outside the current rows: keep no anchor range
    if (anchorRowNumber < 0 || anchorRowNumber >= rowCount ||
        leadRowNumber < 0 || leadRowNumber >= rowCount)
        {
	ss.anchorRows = new Object[0];
        ss.anchorRowNumbers = new int[0];
        }
    else
        {
	int dir=(anchorRowNumber<=leadRowNumber)?1:-1;
	int anchorRows_length=(leadRowNumber-anchorRowNumber)*dir+1;
	ss.anchorRowNumbers = new int[anchorRows_length];
	ss.anchorRows = new Object[anchorRows_length];
	for (int i=0;i<anchorRows_length;i++)
	    {
	    int rx=anchorRowNumber+i*dir;
	    ss.anchorRowNumbers[i] = rx;
	    ss.anchorRows[i] = getRow(rx);
	    }
        ss.anchorRowsSelected = selmodel.isSelectedIndex(anchorRowNumber);
	}
        
    selectionStateStack.push(ss);

    return;
    }

/**
 * Pops the latest snapshot and reselects the rows by object, so rows that moved are found at their
 * new index. Rows no longer present stay unselected.
 */
protected void restoreSelectionState()
    {
    if (selectionStateStack==null) return;
    if (selectionStateStack.empty())
        return;

    SelectionState ss = (SelectionState)selectionStateStack.pop();
    int nsel, nrestore;
    
    clearSelection();

    int moves=0;
    int firstSel=-1;
    int lastSel=-1;
    int newAnchorIndex =-1;
    int newLeadIndex =-1;
	
    ListSelectionModel m=getSelectionModel();
    // models other than DefaultListSelectionModel keep their listeners, so batch their events
    m.setValueIsAdjusting(!(m instanceof DefaultListSelectionModel)); 

    Object anchorRow=null;
    Object leadRow=null;
    if (ss.anchorRows.length>0)
	{
	anchorRow=ss.anchorRows[0];
	leadRow=ss.anchorRows[ss.anchorRows.length-1];
	}
    if (anchorRow==null)
	newAnchorIndex=m.getAnchorSelectionIndex();
    if (leadRow==null)
	newLeadIndex=m.getLeadSelectionIndex();

    nsel = ss.selectedRows.length;
    nrestore=nsel;
    
    if (anchorRow!=null)
	nrestore++;
    if (leadRow!=null)
	nrestore++;

    if (nrestore>0)
        {
        int rowCount = getRowCount();
        // Each table row is visited once; the scan stops as soon as the anchor, the lead and every
        // selected row have been found.
        for (int rx = 0; rx < rowCount && nrestore>0; rx++) {
            Object row = getRow(rx);
            if (newAnchorIndex<0 && anchorRow!=null && rowsEqual(row,anchorRow))
		{
		newAnchorIndex=rx;
		nrestore--;
		}
            if (newLeadIndex <0 && leadRow !=null && rowsEqual(row,leadRow ))
		{
		newLeadIndex=rx;
		nrestore--;
		}
		
		int sx;
        	for (sx=0;sx<nsel;sx++) {
		    if (rowsEqual(row,ss.selectedRows[sx]))
			break;
		    }
		if (sx<nsel)
		    {
                    int oldRx=ss.selectedRowNumbers[sx];
	    	    if (rx!=oldRx)
		        {
			// firstSel and lastSel span every row whose index changed, at both its old and its new
			// position. Example: a row moving from 3 to 6 gives the span 3 to 6.
			if (moves==0)
			    { firstSel=lastSel=rx; }
			moves++;
			if (rx<firstSel)
			    firstSel=rx;
			if (rx>lastSel)
			    lastSel=rx;
			if (oldRx<firstSel)
			    firstSel=oldRx;
			if (oldRx>lastSel)
			    lastSel=oldRx;
			}
	            
		    addRowSelectionInterval(rx,rx);
		    // Swap-removal: the last unmatched entry moves into slot sx, so later rows search only
		    // what is still unmatched, and whatever remains afterwards was not found.
		    ss.selectedRows[sx] = ss.selectedRows[nsel-1];
		    ss.selectedRowNumbers[sx] = ss.selectedRowNumbers[nsel-1];
	            nsel--;
		    nrestore--;
		    }
        	}
	    
	// previously selected rows that were not found again
	for (int sx=0;sx<nsel;sx++) {
            int oldRx=ss.selectedRowNumbers[sx];
	    if (moves==0)
		{ firstSel=lastSel=oldRx; }
	    moves++;
	    if (oldRx<firstSel)
		firstSel=oldRx;
	    if (oldRx>lastSel)
		lastSel=oldRx;
	    }
	    
	// Toggling the first and last changed rows while adjusting marks that span as changed in a
	// DefaultListSelectionModel. Setting adjusting back to false after the listeners return then
	// sends them a single event for the whole span.
	if (moves>0 && m instanceof DefaultListSelectionModel)
	    {
	    touchSelection(m,firstSel);
	    m.setValueIsAdjusting(true);
	    touchSelection(m,firstSel);
	    if (firstSel!=lastSel)
		touchSelection(m,lastSel);
            }
    boolean preserveAllAnchorRows;
    preserveAllAnchorRows=true;
    int nrows=ss.anchorRows.length;
    int oldAnchorIndex=-1;
    int oldLeadIndex=-1;
    if (nrows>0)
	{
	oldAnchorIndex=ss.anchorRowNumbers[0];
	oldLeadIndex=ss.anchorRowNumbers[nrows-1];
	}
    // The saved range is kept only if the new anchor and lead are as far apart as before and every
    // saved anchor-range row sits at the matching new position.
    if (newAnchorIndex>=0 && 
	newLeadIndex>=0 && 
	nrows>=0 &&
	abs(newLeadIndex-newAnchorIndex)==abs(oldLeadIndex-oldAnchorIndex)
	)
        {
	int newdir=(newAnchorIndex<=newLeadIndex)?1:-1;
	for (int i=0;i<nrows;i++)
	    {
	    int new_rx=newAnchorIndex+i*newdir;
	    if (!rowsEqual(ss.anchorRows[i],getRow(new_rx)))
		{
		preserveAllAnchorRows=false;
		break;
		}
	    }
	}
    else
	preserveAllAnchorRows=false;
    // Otherwise the range shrinks to one row: the first row holding any saved range object, or row
    // 0, whose own selected state is reused so that _select leaves it unchanged.
    if (!preserveAllAnchorRows)
	{
        for (int rx=0;rx<rowCount && newAnchorIndex<0;rx++)
	    {
	    Object row_rx=getRow(rx);
	    for (int i=0;i<nrows && newAnchorIndex<0;i++)
		if (rowsEqual(row_rx,ss.anchorRows[i]))
		    newAnchorIndex=rx;
	    }
	if (newAnchorIndex<0)
	    {
            newAnchorIndex = 0;
	    ss.anchorRowsSelected=m.isSelectedIndex(newAnchorIndex);
	    }
	newLeadIndex=newAnchorIndex;
	}
    // Adding or removing the interval also makes newAnchorIndex the anchor and newLeadIndex the
    // lead.
    _select(m,newAnchorIndex,newLeadIndex,
	ss.anchorRowsSelected);

        } 
  
    // Listeners return only when the outermost snapshot is gone.
    if (selectionStateStack.empty())
        {
	reconnectSelectionListeners();
	}
	
    if (moves>0 || !(m instanceof DefaultListSelectionModel))
	m.setValueIsAdjusting(false);

    return;
    }

/**
 * Drops the latest snapshot without touching the selection, and reattaches the listeners when it
 * was the last one.
 */
protected void discardSavedSelectionState()
    {
    int n=selectionStateStack.size();
    if (n>0) selectionStateStack.pop();
    if (n==1)
        {
	reconnectSelectionListeners();
	}
	
    return;
    }

/**
 * Flips the row twice, leaving its state as it was while marking it changed.
 */
private void touchSelection(ListSelectionModel m, int rx)
    {
    boolean select=m.isSelectedIndex(rx);
    _select(m,rx,rx,!select);
    _select(m,rx,rx,select);
    return;
    }
    
private void _select(ListSelectionModel m,int rx0,int rx1,boolean sel)
    {
    if (sel)
	m.addSelectionInterval(rx0,rx1);
    else
	m.removeSelectionInterval(rx0,rx1);
    return;
    }
    
private int abs(int a)
    {
    return a>=0?a:-a;
    }
    

/**
 * Runs only once per nested series, since a non-null selectionListeners means the listeners are
 * already detached. A model of another class keeps its listeners and is only set to adjusting.
 */
protected void disconnectSelectionListeners()
    {
    ListSelectionModel m = getSelectionModel();

    if (selectionListeners==null)
        {
	if (m instanceof DefaultListSelectionModel)
            {
            DefaultListSelectionModel dm=(DefaultListSelectionModel) m;
            selectionListeners = dm.getListSelectionListeners();
            for (int i=0;i<selectionListeners.length;i++)
        	{
        	dm.removeListSelectionListener(selectionListeners[i]);
        	}
            }
	else
	    m.setValueIsAdjusting(true);
	}

    return;
    }

/**
 * The saved listeners go back on the current selection model, and the array is released.
 */
protected void reconnectSelectionListeners()
    {
    if (selectionListeners!=null)
        {
        ListSelectionModel m=getSelectionModel();
        for (int i=0;i<selectionListeners.length;i++)
            {
            m.addListSelectionListener(selectionListeners[i]);
            selectionListeners[i]=null;
            }
	}
    selectionListeners=null;
    return;
    }

/**
 * Works only for AbstractTableModel, which can list its listeners; nothing is detached twice while
 * tableModelListeners is held.
 */
protected void disconnectDataModelListeners() {

    TableModel m = getModel();

    if (tableModelListeners==null && m instanceof AbstractTableModel)
        {
        AbstractTableModel atm=(AbstractTableModel)m;
        tableModelListeners = atm.getListeners(TableModelListener.class);
        for (int i=0; i<tableModelListeners.length; i++)
            {
            atm.removeTableModelListener((TableModelListener)tableModelListeners[i]);
            }
	}

    return;
    }    

protected void reconnectDataModelListeners() {

    TableModel m = getModel();

    if (tableModelListeners!=null && m instanceof AbstractTableModel)
        {
        for (int i=0; i<tableModelListeners.length; i++)
            {
            m.addTableModelListener((TableModelListener)tableModelListeners[i]);
            tableModelListeners[i]=null;
            }
	}
    tableModelListeners=null;

    return;
    }

/**
 * A TreeTableModel gives its row object, compared by identity. Any other model gives a new array
 * holding the row's current cell values.
 */
protected Object getRow(int rownum) {
    if (model instanceof TreeTableModel)
        return ((TreeTableModel) model).getRowAt(rownum);
    else
        {
        int ncols = model.getColumnCount();
	Object[] row = new Object[ncols];
	for (int colnum=0;colnum<ncols;colnum++)
	    row[colnum]=model.getValueAt(rownum,colnum);
        return row;
        }
    }

/**
 * TreeTableModel rows are reordered by the model's own sort, so only plain models are written to.
 */
protected void setRow(int rownum, Object x) {
    if (model instanceof TreeTableModel)
        return;
    else
        {
        int ncols = model.getColumnCount();
	Object[] row = (Object[]) x;
	for (int colnum=0;colnum<ncols;colnum++)
	    model.setValueAt(row[colnum],rownum,colnum);
        }
    return;
    }

/**
 * Array rows match only if every cell holds the same object; equal but distinct values count as
 * different.
 */
protected boolean rowsEqual(Object x1, Object x2) {

    if (model instanceof TreeTableModel)
        return x1==x2;
    else
        {
        int ncols = model.getColumnCount();
	Object[] row1 = (Object[]) x1;
	Object[] row2 = (Object[]) x2;
	for (int colnum=0; colnum<ncols; colnum++)
	    if (row1[colnum]!=row2[colnum])
	        return false;
        return true;
        }
    }

    /**
     * The sort listener follows the header. This also runs inside JTable's constructor, while
     * sortEnabled still holds its default false.
     */
    public void setTableHeader( JTableHeader h )
        {
        super.setTableHeader(h);
	listenToHeader();
        }

/**
 * cx is a view index and is converted to the model index. Out-of-range indexes throw; with no
 * model, the cached names are used, and otherwise the name is "".
 */
public String getColumnName(int cx)
    {
    if (cx<0)
	throw new IndexOutOfBoundsException(""+cx+"<0");

    int mx=convertColumnIndexToModel(cx);
    if (mx<0)
	throw new IndexOutOfBoundsException(""+mx+"<0");

    if (model!=null)
	{
	int max=model.getColumnCount()-1;
	if (mx>max)
	    throw new IndexOutOfBoundsException(""+mx+">"+max);

        return model.getColumnName(mx);
	}
    else if (columnNamesCached)
        {
	int max=columnNames.length-1;
        if (mx>max)
	    throw new IndexOutOfBoundsException(""+mx+">"+max);

        return columnNames[mx];
        }
    else
        {
        return "";
        }
    }
    
    
public Object getRoot()
    {
    if (model!=null)
	{
    	if (model instanceof TreeTableModel)
            {
            return ((TreeTableModel)model).getRoot();
            }
    	else
    	    {
            return null;
            }	
	}
    else if (rootNodeCached)
        {
        return rootNode;
        }
    else
        {
        return null;
        }
    }

// editing in the tree column is not reported as table editing
public int getEditingRow()
    {
    // With nothing being edited editingColumn is negative and converts to itself, so editingRow is
    // returned unchanged.
    return (convertColumnIndexToModel(editingColumn)==0)?-1:editingRow;
    }
    
public void setBackgroundArray( Color[] bgs )
    {
    bgcolors=bgs;
    return;
    }

public Color[] getBackgroundArray()
    {
    return bgcolors;
    }

public void setForegroundArray( Color[] fgs )
    {
    fgcolors=fgs;
    return;
    }

public Color[] getForegroundArray()
    {
    return fgcolors;
    }

public void setShowHorizontalLines(boolean showHorizontalLines) {
    super.setShowHorizontalLines(showHorizontalLines);
    // Rows and columns get a 1-pixel margin only while grid lines are drawn, so hidden lines leave
    // no gap.
    setRowMargin(showHorizontalLines?1:0);
    }

public void setShowVerticalLines(boolean showVerticalLines) {
    super.setShowVerticalLines(showVerticalLines);
    getColumnModel().setColumnMargin(showVerticalLines?1:0);
    }

/**
 * The tree mirrors the table's colours and font, and may still be null during construction. The
 * table is opaque only for a fully opaque background.
 */
public void setBackground(Color bg)
    {
    if (jtree!=null)
	jtree.setBackground(bg);
    super.setBackground(bg);
    setOpaque(bg.getAlpha()==255);
    return;
    }

public void setForeground(Color fg)
    {
    if (jtree!=null)
	jtree.setForeground(fg);
    super.setForeground(fg);
    return;
    }

public void setSelectionBackground(Color bg)
    {
    if (jtree!=null)
	jtree.setSelectionBackground(bg);
    super.setSelectionBackground(bg);
    return;
    }

public void setSelectionForeground(Color fg)
    {
    if (jtree!=null)
	jtree.setSelectionForeground(fg);
    super.setSelectionForeground(fg);
    return;
    }

public void clearSelection()
    {
    if (jtree!=null)
	jtree.clearSelection();
    super.clearSelection();
    return;
    }

public void setFont(Font f)
    {
    if (jtree!=null)
	jtree.setFont(f);
    super.setFont(f);
    return;
    }

/**
 * Zero while no model is set, as during JTable's constructor.
 */
public int getRowCount() {
    return (model!=null)?model.getRowCount():0;
    }

/**
 * Takes effect at once in flat mode; in tree mode it is used on the next switch to flat.
 */
public void setFlatCellRenderer(TableCellRenderer r)
    {
    flatTreeCellRenderer=r;
    if (!displayedAsTree)
        _setDisplayedAsTree(displayedAsTree);
    }

public TableCellRenderer getFlatCellRenderer()
    {
    return flatTreeCellRenderer;
    }

    public void setEditable( boolean flag )
    	{
	wholeTableEditable=flag;
	wholeTableEditableIsValid=true;
        return;
    	}

    public void unsetEditable()
    	{
	wholeTableEditableIsValid=false;
	return;
    	}
    
    /**
     * An explicit setEditable value overrides the model's answer for the model column, and the
     * cell editor must also agree before editing is allowed.
     */
    public boolean isCellEditable( int rx, int cx )
    	{
        boolean myVote=
    	    wholeTableEditableIsValid?
                wholeTableEditable:
                model.isCellEditable(rx,getColumnIndex(cx));
	return (myVote && getCellEditor(rx,cx).isCellEditable(null));
    	}

    public boolean isEditable( )
    	{
	return wholeTableEditable;
    	}

    public boolean isEditableSet( )
    	{
        return wholeTableEditableIsValid;
    	}
    
    /**
     * Showing or hiding the root changes the row numbers, so the selection is restored by row
     * identity; other models ignore this call.
     */
    public void setRootVisible( boolean v ) {
        if( model instanceof TreeTableModel )
            {
            saveSelectionState();
            ((TreeTableModel)model).setRootVisible( v );
            restoreSelectionState();
            }
        }
    
    public void setPreferredScrollableViewportWidth( int w )
        {
        preferredScrollableViewportWidth = w;
	preferredScrollableViewportWidthIsValid = true;
	return;
        }
    
    public void unsetPreferredScrollableViewportWidth()
        {
        preferredScrollableViewportWidthIsValid = false;
	return;
        }
        
    public void setPreferredScrollableViewportHeight( int h )
        {
        preferredScrollableViewportHeight = h;
	preferredScrollableViewportHeightIsValid = true;
	return;
        }
    
    public void unsetPreferredScrollableViewportHeight()
        {
        preferredScrollableViewportHeightIsValid = false;
	return;
        }
        
    /**
     * Each dimension is overridden on its own. Example: only the width set to 400, with JTable
     * suggesting 450x300, gives 400x300.
     */
    public Dimension getPreferredScrollableViewportSize()
    	{
    	boolean wv=preferredScrollableViewportWidthIsValid;
    	boolean hv=preferredScrollableViewportHeightIsValid;
    	if (wv && hv)
    	    return
                new Dimension(
	            preferredScrollableViewportWidth,
        	    preferredScrollableViewportHeight
        	    );
    	else
    	    {
    	    Dimension super_d = super.getPreferredScrollableViewportSize();
    	    if (wv || hv)
    		return new Dimension(
        	    wv?
                	preferredScrollableViewportWidth:
                	super_d.width,
                    hv?
                	preferredScrollableViewportHeight:
                	super_d.height
        	    );
    	    else
        	    return super_d;
                }
    	}

/* JTree-style accessors, forwarded to the embedded tree */

    public void setVisibleRowCount(int newCount)
	{
	// Fixes the preferred height at the current row height times the count, for example 20 rows of
	// 16 pixels gives 320; later row-height changes do not update it.
	setPreferredScrollableViewportHeight(getRowHeight()*newCount);
	invalidate();
	return;
	}

    public int getVisibleRowCount()
	{
	// Whole rows that fit in the current height, using JTable's row height, which setRowHeight
	// keeps at 1 or more. Example: 250/16 gives 15.
	return getHeight()/getRowHeight();
	}
    
    public void setTreeVisibleRowCount(int rowCount) {
	if (jtree!=null) jtree.setVisibleRowCount(rowCount);
	return;
	}
    
    /**
     * Like the other accessors below, this answers 0, false or null while no tree exists, and
     * setters do nothing then, so listeners added before a TreeTableModel is installed are
     * dropped.
     */
    public int getTreeVisibleRowCount() {
	return (jtree==null)?0:jtree.getVisibleRowCount();
	}

    public void collapsePath(TreePath path) {
	if (jtree!=null) jtree.collapsePath(path);
	return;
	}
    
    public void expandPath(TreePath path) {
	if (jtree!=null) jtree.expandPath(path);
	return;
	}
    
    public void addSelectionPath(TreePath p) {
	if (jtree!=null) jtree.addSelectionPath(p);
	return;
	}
    
    public void addSelectionPaths(TreePath[] ps) {
	if (jtree!=null) jtree.addSelectionPaths(ps);
	return;
	}
    
    public void fireTreeCollapsed(TreePath path) {
	if (jtree!=null) jtree.fireTreeCollapsed(path);
	return;
	}

    public void fireTreeExpanded(TreePath path) {
	if (jtree!=null) jtree.fireTreeExpanded(path);
	return;
	}

    public void fireTreeWillCollapse(TreePath path) throws ExpandVetoException {
	if (jtree!=null) jtree.fireTreeWillCollapse(path);
	return;
	}

    public void fireTreeWillExpand(TreePath path) throws ExpandVetoException {
	if (jtree!=null) jtree.fireTreeWillExpand(path);
	return;
	}
	    
    public Enumeration getExpandedDescendants(TreePath p) {
	return (jtree==null)?null:jtree.getExpandedDescendants(p);
	}
    
    public Rectangle getPathBounds(TreePath path) {
        return (jtree==null)?null:jtree.getPathBounds(path);
        }
    
    public int getRowForPath(TreePath path) {
	return (jtree==null)?0:jtree.getRowForPath(path);
	}
    
    public boolean hasBeenExpanded(TreePath p) {
	return (jtree==null)?false:jtree.hasBeenExpanded(p);
	}
    
    public boolean isCollapsed(TreePath p) {
	return (jtree==null)?false:jtree.isCollapsed(p);
	}
    
    public boolean isExpanded(TreePath p) {
	return (jtree==null)?false:jtree.isExpanded(p);
	}
    
    public boolean isPathEditable(TreePath p) {
	return (jtree==null)?false:jtree.isPathEditable(p);
	}
    
    public boolean isPathSelected(TreePath p) {
	return (jtree==null)?false:jtree.isPathSelected(p);
	}
    
    public boolean isVisible(TreePath p) {
	return (jtree==null)?false:jtree.isVisible(p);
	}
    
    public void makeVisible(TreePath p) {
	if (jtree!=null) jtree.makeVisible(p);
	return;
	}
    
    public void removeSelectionPath(TreePath p) {
	if (jtree!=null) jtree.removeSelectionPath(p);
	return;
	}
    
    public void removeSelectionPaths(TreePath[] paths) {
	if (jtree!=null) jtree.removeSelectionPaths(paths);
	return;
	}
    
    public void scrollPathToVisible(TreePath p) {
	if (jtree!=null) jtree.scrollPathToVisible(p);
	return;
	}
    
    public void setAnchorSelectionPath(TreePath p) {
	if (jtree!=null) jtree.setAnchorSelectionPath(p);
	return;
	}
    
    public void setLeadSelectionPath(TreePath p) {
	if (jtree!=null) jtree.setLeadSelectionPath(p);
	return;
	}
    
    public void setSelectionPath(TreePath p) {
	if (jtree!=null) jtree.setSelectionPath(p);
	return;
	}
    
    public void setSelectionPaths(TreePath[] paths) {
	if (jtree!=null) jtree.setSelectionPaths(paths);
	return;
	}
    
    public void startEditingAtPath(TreePath p) {
	if (jtree!=null) jtree.startEditingAtPath(p);
	return;
	}
    
    /**
     * These act on the tree's selection, which is kept apart from the table's row
     * ListSelectionModel.
     */
    public void addSelectionInterval(int i0, int i1) {
        if (jtree!=null) jtree.addSelectionInterval(i0, i1);
        return;
        }
    
    public void addSelectionRow(int row) {
        if (jtree!=null) jtree.addSelectionRow(row);
        return;
        }
    
    public void addSelectionRows(int[] rows) {
        if (jtree!=null) jtree.addSelectionRows(rows);
        return;
        }
    
    public void addTreeExpansionListener(TreeExpansionListener l) {
        if (jtree!=null) jtree.addTreeExpansionListener(l);
        return;
        }
    
    public void addTreeSelectionListener(TreeSelectionListener l) {
        if (jtree!=null) jtree.addTreeSelectionListener(l);
        return;
        }
    
    public void addTreeWillExpandListener(TreeWillExpandListener l) {
        if (jtree!=null) jtree.addTreeWillExpandListener(l);
        return;
        }
    
    public void cancelEditing() {
        if (jtree!=null) jtree.cancelEditing();
        return;
        }
    
    /**
     * Row- and location-based tree calls first ask the model to rebuild its maps.
     */
    public void collapseRow(int row) {
        _remap();
        if (jtree!=null) jtree.collapseRow(row);
        return;
        }
    
    public String convertValueToText(Object v, boolean s, boolean e, boolean l, int r, boolean f) {
        return (jtree==null)?null:
            jtree.convertValueToText(v, s, e, l, r, f);
        }
    
    public void expandRow(int row) {
	_remap();
	if (jtree!=null) jtree.expandRow(row);
	return;
	}
    
    public AccessibleContext getTreeAccessibleContext() {
	return (jtree==null)?null:
            jtree.getAccessibleContext();
	}
    
    public TreePath getAnchorSelectionPath() {
	return (jtree==null)?null:
            jtree.getAnchorSelectionPath();
	}
    
    public TreeCellEditor getTreeCellEditor() {
	return (jtree==null)?null:
            jtree.getCellEditor();
	}
    
    public TreeCellRenderer getTreeCellRenderer() {
	return (jtree==null)?null:
            jtree.getCellRenderer();
	}
    
    public TreePath getClosestPathForLocation(int x, int y) {
	_remap();
	return (jtree==null)?null:
            jtree.getClosestPathForLocation(x, y);
	}
    
    public int getClosestRowForLocation(int x, int y) {
	_remap();
	return (jtree==null)?0:
            jtree.getClosestRowForLocation(x, y);
	}
    
    public boolean getTreeDragEnabled() {
	return (jtree==null)?false:
            jtree.getDragEnabled();
	}
    
    public TreePath getEditingPath() {
	return (jtree==null)?null:
            jtree.getEditingPath();
	}
    
    public boolean getExpandsSelectedPaths() {
	return (jtree==null)?false:
            jtree.getExpandsSelectedPaths();
	}
    
    public boolean getInvokesStopCellEditing() {
	return (jtree==null)?false:
            jtree.getInvokesStopCellEditing();
	}
    
    public Object getLastSelectedPathComponent() {
	return (jtree==null)?null:
            jtree.getLastSelectedPathComponent();
	}
    
    public TreePath getLeadSelectionPath() {
	return (jtree==null)?null:
            jtree.getLeadSelectionPath();
	}
    
    public int getLeadSelectionRow() {
	return (jtree==null)?0:
            jtree.getLeadSelectionRow();
	}
    
    public int getMaxSelectionRow() {
	return (jtree==null)?0:
            jtree.getMaxSelectionRow();
	}
    
    public int getMinSelectionRow() {
	return (jtree==null)?0:
            jtree.getMinSelectionRow();
	}
    
    public TreeModel getTreeModel() {
	return (jtree==null)?null:
            jtree.getModel();
	}
    
    public TreePath getNextMatch(String p, int r, Position.Bias b) {
	return (jtree==null)?null:
            jtree.getNextMatch(p, r, b);
	}
    
    public TreePath getPathForLocation(int x, int y) {
	_remap();
	return (jtree==null)?null:
            jtree.getPathForLocation(x, y);
	}
    
    public TreePath getPathForRow(int row) {
	_remap();
	return (jtree==null)?null:
            jtree.getPathForRow(row);
	}
    
    public Dimension getTreePreferredScrollableViewportSize() {
	return (jtree==null)?null:
            jtree.getPreferredScrollableViewportSize();
	}
    
    public Rectangle getRowBounds(int row) {
	_remap();
	return (jtree==null)?null:
            jtree.getRowBounds(row);
	}
    
    public int getTreeRowCount() {
	_remap();
	return (jtree==null)?0:
            jtree.getRowCount();
	}
    
    public int getRowForLocation(int x, int y) {
	_remap();
	return (jtree==null)?0:
            jtree.getRowForLocation(x, y);
	}
    
    public int getTreeRowHeight() {
	return (jtree==null)?0:
            jtree.getRowHeight();
	}
    
    public int getTreeScrollableBlockIncrement(Rectangle r, int o, int d) {
	return (jtree==null)?0:
            jtree.getScrollableBlockIncrement(r, o, d);
	}
    
    public boolean getTreeScrollableTracksViewportHeight() {
	return (jtree==null)?false:
            jtree.getScrollableTracksViewportHeight();
	}
    
    public boolean getTreeScrollableTracksViewportWidth() {
	return (jtree==null)?false:
            jtree.getScrollableTracksViewportWidth();
	}
    
    public int getTreeScrollableUnitIncrement(Rectangle r, int o, int d) {
	return (jtree==null)?0:
            jtree.getScrollableUnitIncrement(r, o, d);
	}
    
    public boolean getScrollsOnExpand() {
	return (jtree==null)?false:
            jtree.getScrollsOnExpand();
	}
    
    public int getSelectionCount() {
	return (jtree==null)?0:
            jtree.getSelectionCount();
	}
    
    public TreeSelectionModel getTreeSelectionModel() {
	return (jtree==null)?null:
            jtree.getSelectionModel();
	}
    
    public TreePath getSelectionPath() {
	return (jtree==null)?null:
            jtree.getSelectionPath();
	}
    
    public TreePath[] getSelectionPaths() {
	return (jtree==null)?null:
            jtree.getSelectionPaths();
	}
    
    public int[] getSelectionRows() {
	return (jtree==null)?null:
            jtree.getSelectionRows();
	}
    
    public boolean getShowsRootHandles() {
	return (jtree==null)?false:
            jtree.getShowsRootHandles();
	}
    
    public int getToggleClickCount() {
	return (jtree==null)?0:
            jtree.getToggleClickCount();
	}
    
    /**
     * The event argument is ignored; the tree's general tooltip text is returned.
     */
    public String getTreeToolTipText(MouseEvent event) {
	return (jtree==null)?null:
            jtree.getToolTipText();
	}
    
    public TreeExpansionListener[] getTreeExpansionListeners() {
	return (jtree==null)?null:
            jtree.getTreeExpansionListeners();
	}
    
    public TreeSelectionListener[] getTreeSelectionListeners() {
	return (jtree==null)?null:
            jtree.getTreeSelectionListeners();
	}
    
    public TreeWillExpandListener[] getTreeWillExpandListeners() {
	return (jtree==null)?null:
            jtree.getTreeWillExpandListeners();
	}
    
    public TreeUI getTreeUI() {
	return (jtree==null)?null:
            jtree.getUI();
	}
    
    public String getTreeUIClassID() {
	return (jtree==null)?null:
            jtree.getUIClassID();
	}
    
    public boolean isCollapsed(int row) {
	return (jtree==null)?false:
            jtree.isCollapsed(row);
	}
    
    public boolean isTreeEditing() {
	return (jtree==null)?false:
            jtree.isEditing();
	}
    
    public boolean isExpanded(int row) {
	return (jtree==null)?false:
            jtree.isExpanded(row);
	}
    
    public boolean isFixedRowHeight() {
	return (jtree==null)?false:
            jtree.isFixedRowHeight();
	}
    
    public boolean isLargeModel() {
	return (jtree==null)?false:
            jtree.isLargeModel();
	}
    
    public boolean isRootVisible() {
	return (jtree==null)?false:
            jtree.isRootVisible();
	}
    
    public boolean isTreeRowSelected(int row) {
	return (jtree==null)?false:
            jtree.isRowSelected(row);
	}
    
    public boolean isSelectionEmpty() {
	return (jtree==null)?false:
            jtree.isSelectionEmpty();
	}
    
    public void removeSelectionInterval(int i0, int i1) {
        if (jtree!=null) jtree.removeSelectionInterval(i0, i1);
        return;
        }
    
    public void removeSelectionRow(int row) {
        if (jtree!=null) jtree.removeSelectionRow(row);
        return;
        }
    
    public void removeSelectionRows(int[] rows) {
        if (jtree!=null) jtree.removeSelectionRows(rows);
        return;
        }
    
    public void removeTreeExpansionListener(TreeExpansionListener l) {
        if (jtree!=null) jtree.removeTreeExpansionListener(l);
        return;
        }
    
    public void removeTreeSelectionListener(TreeSelectionListener l) {
        if (jtree!=null) jtree.removeTreeSelectionListener(l);
        return;
        }
    
    public void removeTreeWillExpandListener(TreeWillExpandListener l) {
        if (jtree!=null) jtree.removeTreeWillExpandListener(l);
        return;
        }
 
    public void scrollRowToVisible(int row) {
        if (jtree!=null) jtree.scrollRowToVisible(row);
        return;
        }
    
    public void setTreeCellEditor(TreeCellEditor e) {
        if (jtree!=null) jtree.setCellEditor(e);
        return;
        }
    
    public void setTreeCellRenderer(TreeCellRenderer x) {
        if (jtree!=null) jtree.setCellRenderer(x);
        return;
        }
    
    /**
     * Same effect as setTreeCellRenderer.
     */
    public void setCellRenderer(TreeCellRenderer x) {
        if (jtree!=null) jtree.setCellRenderer(x);
        return;
        }
   
    public void setTreeDragEnabled(boolean b) {
        if (jtree!=null) jtree.setDragEnabled(b);
        return;
        }
    
    public void setExpandsSelectedPaths(boolean b) {
        if (jtree!=null) jtree.setExpandsSelectedPaths(b);
        return;
        }
    
    public void setInvokesStopCellEditing(boolean b) {
        if (jtree!=null) jtree.setInvokesStopCellEditing(b);
        return;
        }
    
    public void setLargeModel(boolean b) {
        if (jtree!=null) jtree.setLargeModel(b);
        return;
        }
    
    public void setTreeModel(TreeModel m) {
        if (jtree!=null) jtree.setModel(m);
        return;
        }
    
    public void setScrollsOnExpand(boolean b) {
        if (jtree!=null) jtree.setScrollsOnExpand(b);
        return;
        }
    
    public void setSelectionInterval(int i0, int i1) {
        if (jtree!=null) jtree.setSelectionInterval(i0, i1);
        return;
        }
    
    public void setTreeSelectionModel(TreeSelectionModel m) {
        if (jtree!=null) jtree.setSelectionModel(m);
        return;
        }
    
    public void setSelectionRow(int row) {
        if (jtree!=null) jtree.setSelectionRow(row);
        return;
        }
    
    public void setSelectionRows(int[] rows) {
        if (jtree!=null) jtree.setSelectionRows(rows);
        return;
        }
    
    public void setShowsRootHandles(boolean b) {
        if (jtree!=null) jtree.setShowsRootHandles(b);
        return;
        }
    
    public void setToggleClickCount(int cc) {
        if (jtree!=null) jtree.setToggleClickCount(cc);
        return;
        }
    
    public void setTreeUI(TreeUI ui) {
        if (jtree!=null) jtree.setUI(ui);
        return;
        }
    
    public boolean stopEditing() {
        return (jtree==null)?false:jtree.stopEditing();
        }
    
    public void treeDidChange() {
        if (jtree!=null) jtree.treeDidChange();
        return;
        }
    
    public void updateTreeUI() {
        if (jtree!=null) jtree.updateUI();
        return;
        }
	
    /**
     * Calls rebuildMaps on a TreeTableModel; does nothing for other models or when no model is
     * set.
     */
    private void _remap()
	{
	if (model!=null && model instanceof TreeTableModel)
	    {
	    TreeTableModel ttm = (TreeTableModel)model;
	    ttm.rebuildMaps();
	    }
	return;
	}
	
}
