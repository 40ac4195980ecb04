/*
 * Shows a read-only three-column table of system variables (name, description, example) taken from
 * filter values, and lets the user pick one row. setAvailableValues fills the table model and
 * filterValueList in step, so a selected row index maps straight back to its original filter value
 * in getSelectedValues. Word-wrapping renderers, together with sizeTable and forceTableResize,
 * recompute row heights after data loads, when the table is resized and when a column is dragged.
 * The description column gets whatever viewport width the other two columns leave. Selection
 * changes, whether made by the user or by setSelectedValues, are announced as a "selectionChanged"
 * property change carrying getSelectedValues.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.filters.SystemVariableInterface;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Contains a table view for modifying SAS-based system properties such as filter related options.
 */
@SASScope
public class SystemPropertyValueSelectorPanel extends JPanel implements ListSelectionListener, LayoutConstants,
        FilterValueProviderPanelInterface {


    /**
     * Resource Bundle key prefix.
     */
    public static final String RB_KEY = "SystemPropertyValuePanel.";

    /**
     * Model columns 0, 1 and 2 hold name, description and example; rows are added in the same
     * order as entries in filterValueList.
     */
    private DefaultTableModel tableModel;

    private TableView propertyTable;

    /**
     * Kept as a field because forceTableResize sets its span width directly from the leftover
     * viewport width.
     */
    private DefaultTableCellRenderer descriptionRenderer;

    private boolean resizing;

    /** Contains a list of FilterValueInterface values */
    private List filterValueList;

    /**
     * Constructs a new SystemPropertyValueSelectorPanel.
     */
    public SystemPropertyValueSelectorPanel() {
        // createComponents must run before addListeners, which reads propertyTable;
        // filterValueList is only created afterwards, so setAvailableValues cannot be called from
        // within these two steps.
        createComponents();
        addListeners();
        filterValueList = new ArrayList(5);
    }

    /**
     * Empties both the rows and filterValueList, then adds one row per entry that is a
     * FilterValueInterface whose data is a SystemVariableInterface with a non-empty name; other
     * entries are skipped. For example, three entries whose middle name is "" give two rows,
     * stored at list indices 0 and 1. A null list leaves the table empty and queues no resizing.
     */
    public void setAvailableValues(List values) {
        filterValueList.clear();
        int numRows = tableModel.getRowCount();
        if (numRows > 0) {
            // Rows are removed from the last index down, so removing one never shifts the indices
            // of rows still to be removed.
            for (int k = numRows - 1; k >= 0; k--) {
                tableModel.removeRow(k);
            }
        }
        if (values != null) {
            int i = 0;
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {

                String propertyName;
                String description;
                String example;

                Object value = null;
                Object obj = iterator.next();

                if (obj instanceof FilterValueInterface) {
                    FilterValueInterface val = (FilterValueInterface)obj;
                    value = val.getData();
                    if (value instanceof SystemVariableInterface) {
                        SystemVariableInterface systemVariable = (SystemVariableInterface)value;
                        propertyName = systemVariable.getName();

                        description = systemVariable.getDescription();
                        Object exampleValue = systemVariable.getExample();
                        // A missing example or description becomes "" so every cell holds a
                        // string.
                        example = (exampleValue != null) ? exampleValue.toString() : "";

                        if (description == null) {
                            description = "";
                        }

                        // The row and its list entry are added together, keeping counter i equal
                        // to the row index that getSelectedValues later uses.
                        if (propertyName != null && propertyName.length() > 0) {
                            tableModel.addRow(new String[] {propertyName, description, example});
                            filterValueList.add(i, obj);
                            i++;
                        }
                    }
                }
            }

            // Sizing is queued on the event thread so that it runs after the row additions above
            // have been handled.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Columns 0 and 2 are wrapped at their own widths first, because
                    // forceTableResize derives column 1's width from theirs.
                    sizeTable(0);
                    sizeTable(2); // Size the first & third columns
                    forceTableResize(); // Resize the whole table
                }
            });
        }
    }

    /**
     * Registers this panel on the row selection model so that valueChanged receives selection
     * events.
     */
    protected void addListeners() {
        propertyTable.getRowModel().getSelectionModel().addListSelectionListener(this);
    }


    /**
     * Initilaize the components of this panel.
     */
    protected void createComponents() {
        LabelView instructionText = new LabelView(RB.getStringResource(RB_KEY, "instructions.txt"));
        instructionText.setPreferredSpanSize(new Dimension(306, -1));


        // All three renderers wrap at word boundaries and align text to the top, so tall wrapped
        // cells read from the first line.
        descriptionRenderer = new DefaultTableCellRenderer();
        descriptionRenderer.setWrapStyleWord(true);
        descriptionRenderer.setLineWrap(true);
        descriptionRenderer.setVerticalAlignment(SwingConstants.TOP);

        DefaultTableCellRenderer propertyNameRenderer = new DefaultTableCellRenderer();
        propertyNameRenderer.setWrapStyleWord(true);
        propertyNameRenderer.setLineWrap(true);
        propertyNameRenderer.setVerticalAlignment(SwingConstants.TOP);

        DefaultTableCellRenderer exampleRenderer = new DefaultTableCellRenderer();
        exampleRenderer.setWrapStyleWord(true);
        exampleRenderer.setLineWrap(true);
        exampleRenderer.setVerticalAlignment(SwingConstants.TOP);

        tableModel = new DefaultTableModel();
        tableModel.addColumn(RB.getStringResource(RB_KEY, "propertyName.txt"));
        tableModel.addColumn(RB.getStringResource(RB_KEY, "description.txt"));
        tableModel.addColumn(RB.getStringResource(RB_KEY, "example.txt"));

        propertyTable = new TableView(tableModel);
        propertyTable.setName("filterSystemPropertyValueTable");
        instructionText.setLabelFor(propertyTable);

        propertyTable.setCellRenderer(-1, 1, propertyNameRenderer);
        propertyTable.setCellRenderer(-1, 2, descriptionRenderer);
        propertyTable.setCellRenderer(-1, 3, exampleRenderer);
        propertyTable.setRowAutoResizeMode(6); // to fit the contents

        // Prevent editing of the table
        propertyTable.getEditController().setEditEnabled(false);
        propertyTable.setColumnHeaderVisible(true);
        propertyTable.setRowHeaderVisible(false);
        propertyTable.setPopupMenuEnabled(false);

        // Single selection guarantees that getSelectedRow names the only selected row.
        propertyTable.getRowModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertyTable.getRowHeader().setCellsToSizeCount(-1);
        propertyTable.getTableHeader().setReorderingAllowed(false);
        propertyTable.setColumnSelectionAllowed(false);
        propertyTable.setCellSelectionEnabled(false);
        propertyTable.setRowSelectionAllowed(true);

        propertyTable.setPreferredScrollableViewportSize(new Dimension(260, 110));


        // Sets the table tooltip to the full text of the hovered cell, converting view indices to
        // model indices. Empty cells and points outside any cell leave the previous tooltip
        // unchanged.
        propertyTable.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseMoved(MouseEvent event) {
                Point p = event.getPoint();
                int hitColumnIndex = propertyTable.columnAtPoint(p);
                int hitRowIndex = propertyTable.rowAtPoint(p);
                String s = null;

                if (hitColumnIndex != -1 && hitRowIndex != -1) {
                    Object obj = tableModel.getValueAt(propertyTable.convertRowIndexToModel(hitRowIndex),
                            propertyTable.convertColumnIndexToModel(hitColumnIndex));
                    if (obj != null) {
                        s = obj.toString();
                    }
                    if (s != null && s.length() > 0) {
                        propertyTable.setToolTipText(s);
                    }
                }
            }
        });

        // Any size change of the table recomputes the description width and row heights.
        propertyTable.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent e) {}

            public void componentMoved(ComponentEvent e) {}

            public void componentResized(ComponentEvent e) {
                forceTableResize();
            }

            public void componentShown(ComponentEvent e) {}
        });


        JScrollPane scroller = new JScrollPane(propertyTable);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(2, 1, 5, 5, true, true, true);
        setLayout(mainLayout);

        add(instructionText);
        add(scroller);

        // Resize the rows when a column is resized
        propertyTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnMarginChanged(ChangeEvent e) {
                // A resizing column is reported only while a header is being dragged; that column
                // is re-wrapped by its model index.
                TableColumn tc = propertyTable.getColumnHeader().getResizingColumn();
                if (tc != null) {
                    sizeTable(tc.getModelIndex());
                }
            }

            public void columnSelectionChanged(ListSelectionEvent e) {}

            public void columnAdded(TableColumnModelEvent e) {}

            public void columnMoved(TableColumnModelEvent e) {}

            public void columnRemoved(TableColumnModelEvent e) {}
        });
    }

    /**
     * Gives the description column the viewport width left after the preferred widths of columns 0
     * and 2. For example, a viewport 500 wide with columns of 120 and 150 leaves 230, which is set
     * on the renderer before column 1 is fitted and its rows are re-wrapped.
     */
    private void forceTableResize() {

        resizing = true;
        int width = propertyTable.getScrollPane().getViewport().getSize().width;
        int width1 = propertyTable.getColumnModel().getColumn(0).getPreferredWidth();
        int width2 = propertyTable.getColumnModel().getColumn(2).getPreferredWidth();

        int newWidth = width - width1 - width2;
        descriptionRenderer.setPreferredSpanSize(new Dimension(newWidth, -1));
        propertyTable.getColumnHeader().sizeColumnToFit(1);
        sizeTable(1);
    }

    /**
     * Sets the wrap width of a column's renderer to the column's current width minus 3, for
     * example 203 to 200. Rows are re-measured from the first to the last only when that width
     * differs from the renderer's current span, so repeated calls at an unchanged width cost
     * nothing. The renderer of row 0 stands for the whole column; a null renderer skips the work.
     */
    private void sizeTable(int columnIndex) {
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)propertyTable.getCellRenderer(0, columnIndex);
        int newWidth = propertyTable.getColumnModel().getColumn(columnIndex).getWidth();

        // Adjust for the margin between table columns
        newWidth -= 3;

        if (renderer != null) {

            if (newWidth != renderer.getPreferredSpanSize().width) {
                renderer.setPreferredSpanSize(new Dimension(newWidth, -1));
                propertyTable.getRowHeader().sizeRowsToFit(0, propertyTable.getRowCount() - 1, true);
            }
        }
    }

    /*
     * Returns the selected filter value, or a list holding null if no row is selected.
     */
    public List getSelectedValues() {

        // The returned list always holds exactly one element, either the selected filter value or
        // null.
        ArrayList values = new ArrayList();

        int selectedIndex = propertyTable.getSelectedRow();
        if (selectedIndex > -1) {
            // The selected row index is used directly as the index into filterValueList, relying
            // on both being filled in the same order.
            values.add(filterValueList.get(selectedIndex));
        } else {
            values.add(null);
        }

        return values;
    }

    /*
     * Sets the selected FilterView to the filterProperty table.
     */
    public void setSelectedValues(final List vals) {

        final List values = vals; // Make values final

        // Runs later on the event thread, so that a setAvailableValues call queued earlier has its
        // sizing task run first.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                ListSelectionModel selectionModel = propertyTable.getRowModel().getSelectionModel();
                // The selection is cleared first, so an empty list, a non-matching value or an
                // unsupported value ends with no row selected.
                selectionModel.clearSelection();

                if (values != null && values.size() > 0) {
                    Object obj = values.get(0);

                    if (obj != null && obj instanceof FilterValueInterface
                            && ((FilterValueInterface)obj).getData() instanceof SystemVariableInterface) {
                        SystemVariableInterface systemVariable = (SystemVariableInterface)((FilterValueInterface)obj)
                                .getData();
                        // Matching uses only the name in column 0, and the first match wins;
                        // getSelectedValues then returns the object stored for that row, not the
                        // object passed in.
                        String name = systemVariable.getName();

                        int rowCount = propertyTable.getModel().getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            Object propertyNameValue = propertyTable.getValueAt(i, 0);

                            if (propertyNameValue.equals(name)) {
                                // Column -1 together with both flags false replaces the selection
                                // with this single row.
                                propertyTable.changeSelection(i, -1, false, false);
                                break;
                            }
                        }
                    }
                }

                // Fires even when nothing matched. A row selected above also reaches valueChanged,
                // so listeners may receive the event twice.
                firePropertyChange("selectionChanged", null, getSelectedValues());
            }
        });
    }

    /**
     * Determines if a selection is complete whereby an Onward button may be enabled
     * 
     * @return Returns true if a row is selected within the command line properties table
     */
    public boolean isSelectionComplete() {
        // True only while a row is selected in the table.
        if (propertyTable.getSelectedRowCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Called when our filterProperty table receives a table cell selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events are ignored while a selection is still being adjusted, so listeners
        // hear only the settled selection.
        if (!e.getValueIsAdjusting()) {
            firePropertyChange("selectionChanged", null, getSelectedValues());
        }
    }

}
