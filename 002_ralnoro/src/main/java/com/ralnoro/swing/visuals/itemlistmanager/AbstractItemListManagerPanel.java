package com.ralnoro.swing.visuals.itemlistmanager;

import com.ralnoro.models.itemlistmanager.DeleteRowInterface;
import com.ralnoro.models.itemlistmanager.DeleteRowsInterface;
import com.ralnoro.models.itemlistmanager.InsertRowInterface;
import com.ralnoro.models.itemlistmanager.ItemListManagerViewerInterface;
import com.ralnoro.models.itemlistmanager.MoveRowInterface;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.swing.visuals.tableview.TableRowModelListener;
import com.ralnoro.swing.visuals.tableview.editors.NonEditableEditor;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base class for item list manager components. Subclasses can customize the
 * panel by adding or removing buttons and changing the appearance and
 * behavior of the main table view.
 */
public abstract class AbstractItemListManagerPanel extends JPanel {

    public static final String RB_KEY = "AbstractItemListManagerPanel."; // NLS //$NON-NLS-1$

    /**
     * A single shared instance is used by every panel that marks a classification non-editable.
     */
    public static final NonEditableEditor NON_EDITABLE_CELL_EDITOR = new NonEditableEditor(); // NLS

    /**
     * Which operations work depends on the interfaces this object implements. DefaultTableModel is
     * the fallback, and for any other model, add, delete and move do nothing. Nothing in this
     * class assigns it.
     */
    protected Object model;

    protected String accessibleNamePrefix;

    protected ArrayList buttonsRight;

    protected ArrayList buttonsBottom;

    protected JPanel mainPanel;

    protected JPanel buttonsRightPanel;

    protected JPanel buttonsBottomPanel;

    protected JButton addButton;

    protected JButton deleteButton;

    protected JButton moveUpButton;

    protected JButton moveDownButton;

    protected int buttonSpacerAmount;

    protected ItemListManagerTableView tableView;

    protected JScrollPane tableScrollPane;

    /**
     * Keys are classification strings such as "String" and "Integer". The same map instances are
     * shared with the table view, so later put() calls also reach the view.
     */
    protected HashMap cellEditorClassMap;

    protected HashMap cellRendererClassMap;

    /**
     * True only inside deleteSelectedRows(), where it is restored in a finally block.
     */
    private boolean ignoreSelectionEvents;

    /**
     * Constructor.
     */
    public AbstractItemListManagerPanel() {
        this(null);
    }

    /**
     * Constructor used for subclasses.
     */
    protected AbstractItemListManagerPanel(ItemListManagerTableView table) {
        // Order matters: init() creates the renderer and editor maps that addComponents() hands to
        // the table view, buildUI() creates the buttons and panels that addDefaultButtons() and
        // setAccessibleNames() use, and setSensitivities() needs the buttons, the table view and
        // the model. buildUI() declares Exception, so any checked failure is rethrown as a
        // RuntimeException.
        this.tableView = table;
        try {
            init();
            buildUI();
            addDefaultButtons();
            setAccessibleNamePrefix(RB_KEY);
            setSensitivities();

        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Initialize private variables.
     */
    protected void init() {
        // Runs from the constructor, before any subclass field initializers. An override must call
        // super.init(), or the maps stay null and setCellEditor() and setCellRenderer() fail with
        // a NullPointerException.
        this.ignoreSelectionEvents = false;
        buttonSpacerAmount = 10;
        buttonsRight = new ArrayList();
        buttonsBottom = new ArrayList();

        cellEditorClassMap = new HashMap();
        cellRendererClassMap = new HashMap();

        // Set default cell editors and renderers
        setCellEditor("String", new DefaultTableCellEditor(new JTextField())); // NLS //$NON-NLS-1$
        setCellEditor("Integer", new DefaultTableCellEditor(new JTextField())); // NLS //$NON-NLS-1$
        setCellRenderer("String", new DefaultTableCellRenderer()); // NLS //$NON-NLS-1$
        setCellRenderer("Integer", new DefaultTableCellRenderer()); // NLS //$NON-NLS-1$

    }

    /**
     * Sets the prefix to use for Accessibility names on the components of this
     * component. This prefix will be used when populating the Accessible names
     * of the child components. For example, if the tab page has a composite
     * that contains a table view and the view is told to use the prefx "xyz.",
     * the table view will have an accessible name set to "xyz.tableView"
     * 
     * @param prefix
     *            the prefix to use for the accessible names.
     */
    public void setAccessibleNamePrefix(String prefix) {
        this.accessibleNamePrefix = prefix;
        setAccessibleNames();
    }

    /**
     * This method set the accessible names for this component's child
     * components based on the current accessible name prefix.
     */
    protected void setAccessibleNames() {
        // Requires that the buttons and table view already exist. With the default prefix RB_KEY,
        // the names become "AbstractItemListManagerPanel.addButton" and so on.
        addButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix + "addButton"); // NLS //$NON-NLS-1$
        deleteButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix + "deleteButton"); // NLS //$NON-NLS-1$
        moveUpButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix + "moveUpButton"); // NLS //$NON-NLS-1$
        moveDownButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix + "moveDownButton"); // NLS //$NON-NLS-1$
        tableView.getAccessibleContext().setAccessibleName(accessibleNamePrefix + "tableView"); // NLS //$NON-NLS-1$
    }

    /**
     * Lays out this component.
     * 
     * @throws Exception
     *             if any error occurs during construction.
     */
    protected void buildUI() throws Exception {
        addComponents();
    }

    /**
     * Adds child components to this component
     */
    protected void addComponents() {
        setLayout(new GridLayout(1, 1));

        // Main panel that holds the left-side, right-side, and bottom panels
        mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(2, 2, 5, 5, true, true, true);
        mainLayout.setRemainderColumn(1);
        mainLayout.setRemainderRow(1);
        mainPanel.setLayout(mainLayout);
        add(mainPanel);

        // Create scroll pane for the table view
        tableScrollPane = new JScrollPane();
        mainPanel.add(tableScrollPane);

        // Create the table view
        if (tableView == null) {
            tableView = new ItemListManagerTableView();
            tableView.setPopupMenuEnabled(false);
            tableView.setColumnHeaderVisible(true);
            tableView.setRowHeaderVisible(false);
        }
        // The table view is given the maps themselves, so this must run after init() has created
        // them.
        tableView.setCellEditorClassMap(cellEditorClassMap);
        tableView.setCellRendererClassMap(cellRendererClassMap);
        // Standard JTable client property that ends editing when the table loses focus.
        tableView.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); // NLS //$NON-NLS-1$
        tableScrollPane.getViewport().add(tableView);

        // Add row model listener to the row model
        tableView.getRowModel().addRowModelListener(new TableRowModelListener() {

            public void rowMoved(TableRowModelEvent e) {

            }

            public void rowMarginChanged(ChangeEvent e) {

            }

            public void rowSelectionChanged(javax.swing.event.ListSelectionEvent e) {
                // Recomputes only once the selection has settled. Changes made during a delete are
                // skipped while ignoreSelectionEvents is set.
                if (!e.getValueIsAdjusting() && !ignoreSelectionEvents) {
                    setSensitivities();
                }
            }
        });

        // Add table model listener to detect add and delete
        tableView.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Runs on every model change, including inserts and deletes not started from this
                // panel.
                setSensitivities();
            }
        });

        // Right side panel (with add/delete buttons)
        buttonsRightPanel = new JPanel();
        buttonsRightPanel.setName("ButtonsRight");
        buttonsRightPanel.setLayout(new AutoSizingGridLayout(0, 1, 0, 0, true, false, true));
        mainPanel.add(buttonsRightPanel);

        // Bottom panel (with move up/move down buttons)
        buttonsBottomPanel = new JPanel();
        buttonsBottomPanel.setName("ButtonsBottom");
        buttonsBottomPanel.setLayout(new AutoSizingGridLayout(1, 0, 0, 0, true, true, false));
        mainPanel.add(buttonsBottomPanel);

        // Create the add, delete, move up, and move down buttons and actions
        addButton = new JButton();
        addButton.setAction(new AddAction());
        deleteButton = new JButton();
        deleteButton.setAction(new DeleteAction());
        moveUpButton = new JButton();
        moveUpButton.setAction(new MoveUpAction());
        // These buttons carry only an icon from their action, so they get a fixed small size.
        moveUpButton.setPreferredSize(new Dimension(30, 25));
        moveUpButton.setName("MoveUp");
        moveDownButton = new JButton();
        moveDownButton.setAction(new MoveDownAction());
        moveDownButton.setPreferredSize(new Dimension(30, 25));
        moveDownButton.setName("MoveDown");
    }

    /**
     * This class is the action used for adding rows to the table model
     */
    protected class AddAction extends AbstractAction {
        public AddAction() {
            super(Util.getLabelWithoutMnemonic(RB.getStringResource(RB_KEY, "add.txt"))); //$NON-NLS-1$
            putValue(AbstractAction.SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "addToolTip.txt")); //$NON-NLS-1$
            putValue(AbstractAction.MNEMONIC_KEY, new Integer(Util.getDisplayedMnemonic(RB.getStringResource(RB_KEY,
                "add.txt")))); //$NON-NLS-1$
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            addRow();
        }
    }

    /**
     * This class is the action used for deleting rows from the table model
     */
    protected class DeleteAction extends AbstractAction {
        public DeleteAction() {
            super(Util.getLabelWithoutMnemonic(RB.getStringResource(RB_KEY, "delete.txt"))); //$NON-NLS-1$
            putValue(AbstractAction.SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "deleteToolTip.txt")); //$NON-NLS-1$
            putValue(AbstractAction.MNEMONIC_KEY, new Integer(Util.getDisplayedMnemonic(RB.getStringResource(RB_KEY,
                "delete.txt")))); //$NON-NLS-1$
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            deleteSelectedRows();
        }
    }

    /**
     * This class is the action used for moving data rows up in the table model
     */
    protected class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            putValue(AbstractAction.SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "moveUpToolTip.txt")); //$NON-NLS-1$
            putValue(AbstractAction.SMALL_ICON, Resources.getImageIcon(RB.getStringResource(RB_KEY, "upArrow.image"))); //$NON-NLS-1$
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            moveUpSelectedRows();
        }

    }

    /**
     * This class is the action used for moving data rows down in the table
     * model
     */
    protected class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            putValue(AbstractAction.SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "moveDownToolTip.txt")); //$NON-NLS-1$
            putValue(AbstractAction.SMALL_ICON, Resources.getImageIcon(RB.getStringResource(RB_KEY, "downArrow.image"))); //$NON-NLS-1$
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            moveDownSelectedRows();
        }
    }

    public Action getAddAction() {
        return addButton.getAction();
    }

    public Action getDeleteAction() {
        return deleteButton.getAction();
    }

    public Action getMoveUpAction() {
        return moveUpButton.getAction();
    }

    public Action getMoveDownAction() {
        return moveDownButton.getAction();
    }

    /**
     * Method to add the default buttons to the panel (Add, Delete, Move Up, and
     * Move Down)
     */
    protected void addDefaultButtons() {
        // The standard buttons are placed at positions 0 and 1 in each location. Later calls to
        // addButton() with explicit positions index against this order.
        addButton(ItemListManagerViewerInterface.BUTTON_ADD, ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL, 0);
        addButton(ItemListManagerViewerInterface.BUTTON_DELETE, ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL, 1);
        addButton(ItemListManagerViewerInterface.BUTTON_MOVE_UP, ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL, 0);
        addButton(ItemListManagerViewerInterface.BUTTON_MOVE_DOWN, ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL, 1);
    }

    public int getSelectedRowCount() {
        return tableView.getSelectedRowCount();
    }

    public void setRowSelectionAllowed(boolean rowSelectionAllowed) {
        tableView.setRowSelectionAllowed(rowSelectionAllowed);
    }

    public void setRowSelectionMode(int mode) {
        // Only the three ListSelectionModel modes are accepted. Any other value throws before the
        // table is changed.
        if (mode != ListSelectionModel.SINGLE_SELECTION && mode != ListSelectionModel.SINGLE_INTERVAL_SELECTION
            && mode != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            throw new IllegalArgumentException("The selection mode must be one of the values defined in javax.swing.ListSelectionModel."); // NLS //$NON-NLS-1$
        }
        tableView.setSelectionMode(mode);
    }

    public int getRowSelectionMode() {
        return tableView.getSelectionModel().getSelectionMode();
    }

    public void setColumnVisible(int column, boolean visible) {
        if (visible) {
            tableView.showColumn(column);
        }
        else {
            tableView.hideColumn(column);
        }
    }

    public void setColumnReorderingAllowed(boolean reorderingAllowed) {
        tableView.getColumnHeader().setReorderingAllowed(reorderingAllowed);
    }

    public boolean getColumnReorderingAllowed() {
        return tableView.getColumnHeader().getReorderingAllowed();
    }

    public void moveColumn(int oldColumnIndex, int newColumnIndex) {
        tableView.getColumnModel().moveColumn(oldColumnIndex, newColumnIndex);
    }

    public int getViewColumnIndex(int modelColumnIndex) {
        return tableView.convertColumnIndexToView(modelColumnIndex);
    }

    public int getModelColumnIndex(int viewColumnIndex) {
        return tableView.convertColumnIndexToModel(viewColumnIndex);
    }

    public void showAllColumns() {
        tableView.showAllColumns();
    }

    public int getColumnWidth(int column) {
        // column is a model index. A hidden column converts to view index -1, and getColumn() then
        // throws.
        int viewColumn = getViewColumnIndex(column);

        TableColumnModel tableColumnModel = tableView.getColumnModel();
        TableColumn tableColumn = tableColumnModel.getColumn(viewColumn);

        // Returns the preferred width, which may differ from the width currently shown.
        return tableColumn.getPreferredWidth();
    }

    public void setColumnWidth(int column, int width) {
        int viewColumn = getViewColumnIndex(column);

        TableColumnModel tableColumnModel = tableView.getColumnModel();
        TableColumn tableColumn = tableColumnModel.getColumn(viewColumn);

        tableColumn.setPreferredWidth(width);
    }

    public void setColumnName(int column, String name) {
        int viewColumn = getViewColumnIndex(column);

        TableColumnModel tableColumnModel = tableView.getColumnModel();
        TableColumn tableColumn = tableColumnModel.getColumn(viewColumn);

        tableColumn.setHeaderValue(name);
    }

    public int[] getCurrentCell() {
        return tableView.getCurrentCell();
    }

    public void setCurrentCell(int row, int column) {
        // The column is set before the row.
        tableView.setCurrentColumn(column);
        tableView.setCurrentRow(row);
    }

    public Object addButton(Object button, int location, int position) {
        // Swap out the special objects defined in the viewer interface
        Object actualButton = getPredefinedButton(button, location);

        // Only the predefined constants are replaced by getPredefinedButton(). Anything else is
        // stored as given and must be a Component, because the rebuild methods cast every entry to
        // Component.
        if (actualButton == button && !(button instanceof Component)) {
            throw new IllegalArgumentException("Button object must be an instance of java.awt.Component."); // NLS //$NON-NLS-1$
        }

        switch (location) {
            case ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL:
                // We can only have one expanding spacer per location
                if (button == ItemListManagerViewerInterface.BUTTON_EXPANDING_SPACER
                    && findExpandingSpacerIndex(buttonsRight) != -1) {
                    throw new IllegalArgumentException("Only one expanding spacer may be specified for a given location."); // NLS //$NON-NLS-1$
                }
                // -1 appends. Any other position goes to ArrayList.add(int, Object), which throws
                // IndexOutOfBoundsException outside 0..size.
                if (position == -1) {
                    buttonsRight.add(actualButton);
                }
                else {
                    buttonsRight.add(position, actualButton);
                }
                int expandingSpacerIndex = findExpandingSpacerIndex(buttonsRight);
                if (expandingSpacerIndex != -1) {
                    AutoSizingGridLayout buttonsRightPanelLayout = (AutoSizingGridLayout) buttonsRightPanel.getLayout();
                    buttonsRightPanelLayout.setUseRowRemainder(true);
                    // The layout gets the spacer's list index plus one. A spacer at index 2 gives
                    // remainder row 3.
                    buttonsRightPanelLayout.setRemainderRow(expandingSpacerIndex + 1);
                }
                rebuildButtonsRight();
                break;
            case ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL:
                if (button == ItemListManagerViewerInterface.BUTTON_EXPANDING_SPACER
                    && findExpandingSpacerIndex(buttonsBottom) != -1) {
                    throw new IllegalArgumentException("Only one expanding spacer may be specified for a given location."); // NLS //$NON-NLS-1$
                }
                if (position == -1) {
                    buttonsBottom.add(actualButton);
                }
                else {
                    buttonsBottom.add(position, actualButton);
                }
                expandingSpacerIndex = findExpandingSpacerIndex(buttonsBottom);
                if (expandingSpacerIndex != -1) {
                    AutoSizingGridLayout buttonsBottomPanelLayout = (AutoSizingGridLayout) buttonsBottomPanel.getLayout();
                    buttonsBottomPanelLayout.setUseColumnRemainder(true);
                    // Same offset as the vertical case. A spacer at index 0 gives remainder column
                    // 1.
                    buttonsBottomPanelLayout.setRemainderColumn(expandingSpacerIndex + 1);
                }
                rebuildButtonsBottom();
                break;
            default:
                throw new IllegalArgumentException("Invalid location specified."); // NLS //$NON-NLS-1$
        }

        return actualButton;
    }

    public void removeButton(Object button) {
        removeButton(button, ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL);
        removeButton(button, ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL);
    }

    public void removeButton(Object button, int location) {
        // Divider and spacer constants resolve to a newly created panel that equals no stored
        // entry, so removal by constant only finds the four standard buttons. Otherwise pass the
        // component that addButton() returned.
        Object realButton = getPredefinedButton(button, ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL);
        if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL) {
            if (buttonsRight.remove(realButton)) {
                AutoSizingGridLayout buttonsRightPanelLayout = (AutoSizingGridLayout) buttonsRightPanel.getLayout();
                // Removing an earlier entry shifts the spacer's index, so the remainder is
                // recomputed. A spacer at index 3 becomes index 2 after index 1 is removed, giving
                // remainder row 3. With no spacer left, the remainder is switched off.
                int expandingSpacerIndex = findExpandingSpacerIndex(buttonsRight);
                if (expandingSpacerIndex != -1) {
                    buttonsRightPanelLayout.setRemainderRow(expandingSpacerIndex + 1);
                }
                else {
                    buttonsRightPanelLayout.setUseRowRemainder(false);
                }
                rebuildButtonsRight();
            }
        }
        else if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL) {
            if (buttonsBottom.remove(realButton)) {
                AutoSizingGridLayout buttonsBottomPanelLayout = (AutoSizingGridLayout) buttonsBottomPanel.getLayout();
                int expandingSpacerIndex = findExpandingSpacerIndex(buttonsBottom);
                if (expandingSpacerIndex != -1) {
                    buttonsBottomPanelLayout.setRemainderColumn(expandingSpacerIndex + 1);
                }
                else {
                    buttonsBottomPanelLayout.setUseColumnRemainder(false);
                }
                rebuildButtonsBottom();
            }
        }
        else {
            throw new IllegalArgumentException("Invalid button location specified. Must be BUTTON_LOCATION_VERTICAL or BUTTON_LOCATION_HORIZONTAL"); //$NON-NLS-1$
        }

    }

    public void removeButton(Object button, int location, int position) {
        if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL) {
            if (position >= buttonsRight.size()) {
                throw new IllegalArgumentException("No button exists at specified position in this location."); // NLS //$NON-NLS-1$
            }
            // Compared with equals() against the stored entry. Predefined constants are not
            // resolved here, so the caller must pass the stored component. A negative position
            // makes get() throw IndexOutOfBoundsException.
            if (!buttonsRight.get(position).equals(button)) {
                throw new IllegalArgumentException("Button at specified position doesn't exist at this location."); // NLS //$NON-NLS-1$
            }
            buttonsRight.remove(position);
            rebuildButtonsRight();
        }
        else if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL) {
            if (position >= buttonsBottom.size()) {
                throw new IllegalArgumentException("No button exists at specified position in this location."); // NLS //$NON-NLS-1$
            }
            if (!buttonsBottom.get(position).equals(button)) {
                throw new IllegalArgumentException("Button at specified position doesn't exist at this location."); // NLS //$NON-NLS-1$
            }
            buttonsBottom.remove(position);
            rebuildButtonsBottom();
        }
        else {
            throw new IllegalArgumentException("Invalid button location specified. Must be BUTTON_LOCATION_VERTICAL or BUTTON_LOCATION_HORIZONTAL"); //$NON-NLS-1$
        }
    }

    /**
     * Remove all buttons for a given location (either vertical or horizontal)
     * 
     * @param location
     *            The button location. Either BUTTON_LOCATION_VERTICAL or
     *            BUTTON_LOCATION_HORIZONTAL
     */
    public void removeAllButtons(int location) {
        if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL) {
            buttonsRight.clear();
            rebuildButtonsRight();
        }
        else if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL) {
            buttonsBottom.clear();
            rebuildButtonsBottom();
        }
        else {
            throw new IllegalArgumentException("Invalid button location specified. Must be BUTTON_LOCATION_VERTICAL or BUTTON_LOCATION_HORIZONTAL"); //$NON-NLS-1$
        }

    }

    public void setCellRenderer(String classification, TableCellRenderer renderer) {
        cellRendererClassMap.put(classification, renderer);
    }

    public void setCellRenderer(TableCellRenderer renderer) {
        tableView.setCellRenderer(-1, -1, renderer);
    }

    public void setCellRenderer(int row, int column, TableCellRenderer renderer) {
        tableView.setCellRenderer(row, column, renderer);
    }

    public TableCellRenderer getCellRenderer(String classification) {
        return (TableCellRenderer) cellRendererClassMap.get(classification);
    }

    public void setCellEditor(String classification, TableCellEditor editor) {
        cellEditorClassMap.put(classification, editor);
    }

    public void setCellEditor(TableCellEditor editor) {
        tableView.setCellEditor(editor);
    }

    public void setCellEditor(int row, int column, TableCellEditor editor) {
        tableView.setCellEditor(row, column, editor);
    }

    public void setNonEditableCellEditor(String classification) {
        setCellEditor(classification, NON_EDITABLE_CELL_EDITOR);
    }

    public TableCellEditor getCellEditor(String classification) {
        return (TableCellEditor) cellEditorClassMap.get(classification);
    }

    public void addRowModelListener(TableRowModelListener listener) {
        // tableView is null until addComponents() runs, so calls made before then only reach the
        // panel or are dropped.
        if (tableView != null) {
            tableView.getRowModel().addRowModelListener(listener);
        }
    }

    public void removeRowModelListener(TableRowModelListener listener) {
        if (tableView != null) {
            tableView.getRowModel().removeRowModelListener(listener);
        }
    }

    public void addColumnModelListener(TableColumnModelListener listener) {
        if (tableView != null) {
            tableView.getColumnModel().addColumnModelListener(listener);
        }
    }

    public void removeColumnModelListener(TableColumnModelListener listener) {
        if (tableView != null) {
            tableView.getColumnModel().removeColumnModelListener(listener);
        }
    }

    public void addFocusListener(FocusListener listener) {
        // Registered on both the panel and the table, so the listener hears events from either
        // one.
        super.addFocusListener(listener);
        if (tableView != null) {
            tableView.addFocusListener(listener);
        }
    }

    public void removeFocusListener(FocusListener listener) {
        super.removeFocusListener(listener);
        if (tableView != null) {
            tableView.removeFocusListener(listener);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        if (tableView != null) {
            tableView.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        if (tableView != null) {
            tableView.removePropertyChangeListener(listener);
        }
    }

    public void addActionListener(Object component, ActionListener listener) {
        // The listener is added beside the button's action, not in its place. Unknown constants
        // throw IllegalArgumentException, and a null component throws NullPointerException.
        if (component.equals(ItemListManagerViewerInterface.BUTTON_ADD)) {
            addButton.addActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_DELETE)) {
            deleteButton.addActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_MOVE_UP)) {
            moveUpButton.addActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_MOVE_DOWN)) {
            moveDownButton.addActionListener(listener);
        }
        else {
            throw new IllegalArgumentException("Invalid component specified for an action listener."); // NLS //$NON-NLS-1$
        }
    }

    public void removeActionListener(Object component, ActionListener listener) {
        if (component.equals(ItemListManagerViewerInterface.BUTTON_ADD)) {
            addButton.removeActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_DELETE)) {
            deleteButton.removeActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_MOVE_UP)) {
            moveUpButton.removeActionListener(listener);
        }
        else if (component.equals(ItemListManagerViewerInterface.BUTTON_MOVE_DOWN)) {
            moveDownButton.removeActionListener(listener);
        }
        else {
            throw new IllegalArgumentException("Invalid component specified for an action listener."); // NLS //$NON-NLS-1$
        }
    }

    /**
     * This method is responsible for rebuilding the right-side buttons. It
     * must be called after adding/removing/updating a button in that panel in
     * order for the UI to update.
     */
    protected void rebuildButtonsRight() {
        buttonsRightPanel.removeAll();
        for (int i = 0; i < buttonsRight.size(); i++) {
            // Entries are already resolved components, so getPredefinedButton() returns them
            // unchanged here.
            Object button = getPredefinedButton(buttonsRight.get(i), ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL);
            buttonsRightPanel.add((Component) button);
        }
        // The panel is refilled from the list each time, so the list order is the on-screen order.
        buttonsRightPanel.doLayout();
        repaint();
    }

    /**
     * This method is responsible for rebuilding the bottom buttons. It must be
     * called after adding/removing/updating a button in that panel in order for
     * the UI to update.
     */
    protected void rebuildButtonsBottom() {
        buttonsBottomPanel.removeAll();
        for (int i = 0; i < buttonsBottom.size(); i++) {
            Object button = getPredefinedButton(buttonsBottom.get(i), ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL);
            buttonsBottomPanel.add((Component) button);
        }
        buttonsBottomPanel.doLayout();
        repaint();
    }

    /**
     * Maps the predefined button constants of the viewer interface to their
     * components. Dividers and spacers are created anew; any other object is
     * returned unchanged.
     */
    protected Object getPredefinedButton(Object button, int location) {
        if (button == ItemListManagerViewerInterface.BUTTON_ADD) {
            return addButton;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_DELETE) {
            return deleteButton;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_MOVE_UP) {
            return moveUpButton;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_MOVE_DOWN) {
            return moveDownButton;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_DIVIDER) {
            // A vertical button column gets a horizontal separator line, and a horizontal button
            // row gets a vertical one.
            boolean locationVertical = (location == ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL);
            JSeparator divider = new JSeparator((locationVertical ? JSeparator.HORIZONTAL : JSeparator.VERTICAL));
            // Half the spacer amount goes on each side of the line. The default of 10 gives 5
            // pixels above and below in a column, or left and right in a row.
            int spacing = buttonSpacerAmount / 2;
            JPanel dividerPanel = new JPanel();
            dividerPanel.setLayout(new AutoSizingGridLayout(1, 1, 0, 0, true, true, true));
            if (locationVertical) {
                dividerPanel.setBorder(new EmptyBorder(spacing, 0, spacing, 0));
            }
            else {
                dividerPanel.setBorder(new EmptyBorder(0, spacing, 0, spacing));
            }
            dividerPanel.add(divider);
            dividerPanel.setName("BUTTON_DIVIDER");
            return dividerPanel;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_SPACER) {
            JPanel buttonSpacer = new JPanel();
            // A new panel is created on every call, so changing buttonSpacerAmount affects only
            // spacers and dividers added afterwards.
            buttonSpacer.setPreferredSize(new Dimension(buttonSpacerAmount, buttonSpacerAmount));
            buttonSpacer.setName("BUTTON_SPACER");
            return buttonSpacer;
        }
        else if (button == ItemListManagerViewerInterface.BUTTON_EXPANDING_SPACER) {
            JPanel buttonSpacer = new JPanel();
            buttonSpacer.setPreferredSize(new Dimension(buttonSpacerAmount, buttonSpacerAmount));
            // This name is the marker that findExpandingSpacerIndex() looks for. Renaming it
            // breaks the one-spacer rule and the remainder settings.
            buttonSpacer.setName("BUTTON_EXPANDING_SPACER");
            return buttonSpacer;
        }
        else {
            return button;
        }
    }

    public void setButtonSpacerAmount(int amount) {
        this.buttonSpacerAmount = amount;
    }

    public int getButtonSpacerAmount() {
        return this.buttonSpacerAmount;
    }

    /**
     * Looks for a button that has a specific name attribute (not the button
     * string -- this used internally)
     * 
     * @return The button or null if not found
     */
    protected Component findButtonByName(String name, int location) {
        List buttonList = null;
        if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_VERTICAL) {
            buttonList = buttonsRight;
        }
        else if (location == ItemListManagerViewerInterface.BUTTON_LOCATION_HORIZONTAL) {
            buttonList = buttonsBottom;
        }
        else {
            return null;
        }

        int size = buttonList.size();
        for (int i = 0; i < size; i++) {
            Component button = (Component) buttonList.get(i);
            // A button whose name is null makes this throw a NullPointerException.
            if (button.getName().equals(name)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Deletes the currently selected rows.
     * 
     * @return <code>true</code> if any rows were deleted, <code>false</code>
     *         otherwise.
     */
    protected boolean deleteSelectedRows() {
        if (tableView.getSelectedRowCount() == 0) {
            return false;
        }
        boolean rv = false;

        // Keep record of selected rows in order to reselect after deleting
        try {
            // Suppresses the row selection listener while rows disappear, so the buttons are not
            // recomputed for each row. The finally block restores the flag even if the model
            // throws.
            ignoreSelectionEvents = true;
            int[] selectedRows = tableView.getSelectedRows();

            if (model instanceof DeleteRowsInterface) {
                DeleteRowsInterface deleteModel = (DeleteRowsInterface) model;
                deleteModel.deleteRows(selectedRows);
            }
            else {

                // Delete rows one at a time
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    if (deleteRow(selectedRows[i])) {
                        rv = true;
                    }
                }
            }

            tableView.clearSelection();

            // Select the row now at the position of the first deleted row
            int firstSelectedRow = selectedRows[0];
            if (firstSelectedRow >= tableView.getRowCount()) {
                firstSelectedRow = tableView.getRowCount() - 1;
            }
            if (firstSelectedRow >= 0) {
                tableView.setRowSelectionInterval(firstSelectedRow, firstSelectedRow);
            }

            setSensitivities();

            // See if delete button is still enabled, and set the focus to it if
            // it is
            if (deleteButton.isEnabled()) {
                deleteButton.requestFocus();
            }
        }
        finally {
            ignoreSelectionEvents = false;
        }
        return rv;
    }

    /**
     * Deletes a row at the specified index.
     * 
     * @param rowIndex
     *            the index of the row to delete in the model
     */
    protected boolean deleteRow(int rowIndex) {
        // Rows are deleted only through DeleteRowInterface, which may veto each row, or
        // DefaultTableModel, which never vetoes. Any other model deletes nothing and returns
        // false.
        if (model instanceof DeleteRowInterface) {
            DeleteRowInterface deleteModel = (DeleteRowInterface) model;
            if (deleteModel.canDeleteRow(rowIndex)) {
                deleteModel.deleteRow(rowIndex);
                return true;
            }
        }
        else if (model instanceof DefaultTableModel) {
            DefaultTableModel defaultTableModel = (DefaultTableModel) model;
            defaultTableModel.removeRow(rowIndex);
            return true;
        }
        return false;
    }

    /**
     * Adds a row at the end of the table
     * 
     * @return true
     */
    protected boolean addRow() {
        // New rows always go at the end, at an index equal to the current row count.
        int rowIndex = tableView.getRowCount();

        if (model instanceof InsertRowInterface) {
            InsertRowInterface insertModel = (InsertRowInterface) model;
            if (insertModel.canInsertRow(rowIndex)) {

                // Be sure any cell editor is closed
                stopCellEditing();

                insertModel.insertRow(rowIndex);
                tableView.setRowSelectionInterval(rowIndex, rowIndex);
                tableView.scrollRectToVisible(tableView.getCellRect(rowIndex, 1, true));

                setSensitivities();

                return true;
            }
        }
        else if (model instanceof DefaultTableModel) {
            stopCellEditing();

            DefaultTableModel defaultTableModel = (DefaultTableModel) model;
            // The cast selects the Object[] overload. The resulting row has all cells null.
            defaultTableModel.insertRow(rowIndex, (Object[]) null);
            tableView.setRowSelectionInterval(rowIndex, rowIndex);
            tableView.scrollRectToVisible(tableView.getCellRect(rowIndex, 1, true));

            setSensitivities();
        }
        // Returns true even when the model refuses or does not support inserting.
        return true;
    }

    /**
     * Moves selected rows up.
     * 
     * @return <code>true</code> if the move operation succeeded and rows are
     *         selected, <code>false</code> otherwise.
     */
    protected boolean moveUpSelectedRows() {
        if (tableView.getSelectedRowCount() == 0) {
            return false;
        }

        // Be sure to stop any editing
        stopCellEditing();

        boolean rv = true;

        // Groups of attached rows are reported as a number of from-to pairs
        Object[] selectedRowGroups = getSelectedRowGroups();

        // To restore the row selections, record the moved ranges as
        // (firstRow, lastRow) pairs.
        ArrayList newRowSelections = new ArrayList();

        // Groups are moved in ascending order. Selected runs are always separated by at least one
        // unselected row, so moving one run up by one row never touches another run.
        for (int i = 0; i < selectedRowGroups.length; i++) {
            Dimension rows = (Dimension) selectedRowGroups[i];
            int targetRow = moveUpRows(rows.width, rows.height);
            if (targetRow != -1) {
                // The new range keeps the group's length. For example, group (3,5) moved up gives
                // target 2 and selection (2,4).
                newRowSelections.add(new Dimension(targetRow, targetRow + (rows.height - rows.width)));
            }
            else {
                rv = false;
            }
        }

        tableView.clearSelection();

        for (int i = 0; i < newRowSelections.size(); i++) {
            Dimension rowRange = (Dimension) newRowSelections.get(i);
            tableView.addRowSelectionInterval(rowRange.width, rowRange.height);
            if (i == 0) {
                // Scrolls to the top of the first moved group, so the highest moved row is
                // visible.
                tableView.scrollRectToVisible(tableView.getCellRect(rowRange.width, 1, true));
            }
        }

        // If the move up button is still enabled, set focus to it. Otherwise,
        // set focus to move down button (if it is enabled)
        if (moveUpButton.isEnabled()) {
            moveUpButton.requestFocus();
        }
        else if (moveDownButton.isEnabled()) {
            moveDownButton.requestFocus();
        }
        return rv;
    }

    /**
     * Moves a set of rows up one position.
     * 
     * @param rowStart
     *            the first index of the range of rows to be moved
     * @param rowEnd
     *            the last index of the range of rows to move
     * @return the new index of the first row moved. -1 if move not allowed.
     */
    protected int moveUpRows(int rowStart, int rowEnd) {
        if (model instanceof MoveRowInterface) {
            MoveRowInterface moveModel = (MoveRowInterface) model;
            // The target passed to the model is the row above the group. The returned index, not
            // rowStart - 1, is used to restore the selection, so the model decides where the group
            // lands.
            if (moveModel.canMoveRow(rowStart, rowEnd, rowStart - 1)) {
                int targetRow = moveModel.moveRowRange(rowStart, rowEnd, rowStart - 1);
                return targetRow;
            }
        }
        else if (model instanceof DefaultTableModel) {
            DefaultTableModel defaultTableModel = (DefaultTableModel) model;
            // Moves rows rowStart..rowEnd so that rowStart ends at rowStart - 1, and the row above
            // drops below the group.
            defaultTableModel.moveRow(rowStart, rowEnd, rowStart - 1);
            return rowStart - 1;
        }
        return -1;
    }

    /**
     * Moves selected rows down.
     * 
     * @return <code>true</code> if the move operation succeeded and rows are
     *         selected, <code>false</code> otherwise.
     */
    protected boolean moveDownSelectedRows() {
        if (tableView.getSelectedRowCount() == 0) {
            return false;
        }

        // Be sure to stop any editing
        stopCellEditing();

        boolean rv = true;

        // Groups of attached rows are reported as a number of from-to pairs
        Object[] selectedRowGroups = getSelectedRowGroups();

        // To restore the row selections, record the moved ranges as
        // (firstRow, lastRow) pairs.
        ArrayList newRowSelections = new ArrayList();

        for (int i = 0; i < selectedRowGroups.length; i++) {
            Dimension rows = (Dimension) selectedRowGroups[i];
            int targetRow = moveDownRows(rows.width, rows.height);
            if (targetRow != -1) {
                newRowSelections.add(new Dimension(targetRow, targetRow + (rows.height - rows.width)));
            }
            else {
                rv = false;
            }
        }

        tableView.clearSelection();

        for (int i = 0; i < newRowSelections.size(); i++) {
            Dimension rowRange = (Dimension) newRowSelections.get(i);
            tableView.addRowSelectionInterval(rowRange.width, rowRange.height);
            if (i == newRowSelections.size() - 1) {
                // Scrolls to the bottom of the last moved group, the mirror of the move-up case.
                tableView.scrollRectToVisible(tableView.getCellRect(rowRange.height, 1, true));
            }
        }

        // If the move down button is still enabled, set focus to it. Otherwise,
        // set focus to move up button (if it is enabled)
        if (moveDownButton.isEnabled()) {
            moveDownButton.requestFocus();
        }
        else if (moveUpButton.isEnabled()) {
            moveUpButton.requestFocus();
        }
        return rv;
    }

    /**
     * Moves a set of rows down one position.
     * 
     * @param rowStart
     *            the first index of the range of rows to be moved
     * @param rowEnd
     *            the last index of the range of rows to move
     * @return the new index of the first row moved. -1 if move not allowed.
     */
    protected int moveDownRows(int rowStart, int rowEnd) {

        // The row range must all move together, they cannot be moved separately
        // (only as a group)
        if (model instanceof MoveRowInterface) {
            MoveRowInterface moveModel = (MoveRowInterface) model;
            if (moveModel.canMoveRow(rowStart, rowEnd, rowStart + 1)) {
                // The target passed to the model is the row below the group's first row, and the
                // model returns where the group actually starts.
                int targetRow = moveModel.moveRowRange(rowStart, rowEnd, rowStart + 1);
                return targetRow;
            }
        }
        else if (model instanceof DefaultTableModel) {
            DefaultTableModel defaultTableModel = (DefaultTableModel) model;
            // Moves rows rowStart..rowEnd so that rowStart ends at rowStart + 1, and the row below
            // rises above the group.
            defaultTableModel.moveRow(rowStart, rowEnd, rowStart + 1);
            return rowStart + 1;
        }
        return -1;
    }

    /**
     * Returns groups of contiguous currently selected rows.
     * 
     * @return An array of Dimension objects, where the width represents the
     *         first index of the range, and the height represents the last
     *         index of the range.
     */
    protected Object[] getSelectedRowGroups() {
        // Splits the ascending selected indices into runs of consecutive rows. Each run is stored
        // as a Dimension with width as the first row and height as the last. For example,
        // [1,2,3,6,8,9] gives (1,3), (6,6) and (8,9). An empty selection gives an empty array.
        ArrayList groups = new ArrayList();
        int[] selectedRows = tableView.getSelectedRows();
        if (selectedRows.length > 0) {
            int start = selectedRows[0];
            for (int i = 1; i < selectedRows.length; i++) {
                if (selectedRows[i] != selectedRows[i - 1] + 1) {
                    groups.add(new Dimension(start, selectedRows[i - 1]));
                    start = selectedRows[i];
                }
            }
            groups.add(new Dimension(start, selectedRows[selectedRows.length - 1]));
        }
        return groups.toArray();
    }

    /**
     * Call this to stop any editing done in the cell editor.
     */
    protected void stopCellEditing() {
        TableCellEditor cellEditor = tableView.getCellEditor();
        if (cellEditor != null) {
            // stopCellEditing() commits the value. An editor that rejects its value stays open.
            cellEditor.stopCellEditing();
        }
    }

    /**
     * This method will look for the index of the component with a name equal to
     * "BUTTON_EXPANDING_SPACER"
     * 
     * @param buttonList
     *            the button list to search through
     * @return the index at which the component was found or -1 if not found
     */
    protected int findExpandingSpacerIndex(List buttonList) {
        int size = buttonList.size();
        for (int i = 0; i < size; i++) {
            Component c = (Component) buttonList.get(i);
            String name = c.getName();
            // Components without a name are skipped. Every entry must be a Component, or the cast
            // throws ClassCastException.
            if (name != null && name.equals("BUTTON_EXPANDING_SPACER")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the sensitivity of the add, delete and move up/ move down buttons
     * based on the current rows selected and the ability to delete/move
     * selected rows
     */
    protected void setSensitivities() {
        // The buttons are enabled only when every selected row or group allows the action. Any
        // single refusal disables the button.
        int rowCount = tableView.getRowCount();
        int selectedRowCount = tableView.getSelectedRowCount();

        boolean enableAdd = true;
        boolean enableDelete = (selectedRowCount > 0);
        boolean enableMoveUp = (selectedRowCount > 0);
        boolean enableMoveDown = (selectedRowCount > 0);

        // Determine if add and delete buttons should be enabled
        if (model instanceof InsertRowInterface) {
            // Add asks whether a row may be inserted at the end. For models without
            // InsertRowInterface, Add stays enabled.
            enableAdd = ((InsertRowInterface) model).canInsertRow(rowCount);
        }
        int[] selectedRows = tableView.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            if (enableDelete && model instanceof DeleteRowInterface) {
                if (!((DeleteRowInterface) model).canDeleteRow(selectedRows[i])) {
                    enableDelete = false;
                }
            }
        }

        Object[] selectedRowGroups = getSelectedRowGroups();
        if (selectedRowGroups != null && selectedRowGroups.length > 0) {
            for (int i = 0; i < selectedRowGroups.length; i++) {
                int startRow = ((Dimension) selectedRowGroups[i]).width;
                int endRow = ((Dimension) selectedRowGroups[i]).height;

                // Determine if move up should be enabled
                if (enableMoveUp) {
                    if (model instanceof MoveRowInterface) {
                        if (!((MoveRowInterface) model).canMoveRow(startRow, endRow, startRow - 1)) {
                            enableMoveUp = false;
                        }
                    }
                    else {
                        // Without MoveRowInterface, the only check is the table edge. A group
                        // starting at row 0 cannot go up, and one ending at the last row cannot go
                        // down.
                        if (startRow == 0) {
                            enableMoveUp = false;
                        }
                    }
                }

                // Determine if move down should be enabled
                if (enableMoveDown) {
                    if (model instanceof MoveRowInterface) {
                        if (!((MoveRowInterface) model).canMoveRow(startRow, endRow, startRow + 1)) {
                            enableMoveDown = false;
                        }
                    }
                    else {
                        if (endRow == rowCount - 1) {
                            enableMoveDown = false;
                        }
                    }
                }
            }
        }

        addButton.setEnabled(enableAdd);
        deleteButton.setEnabled(enableDelete);
        moveUpButton.setEnabled(enableMoveUp);
        moveDownButton.setEnabled(enableMoveDown);
    }
}
