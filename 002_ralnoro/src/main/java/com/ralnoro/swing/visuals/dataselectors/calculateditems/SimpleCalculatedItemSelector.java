/*
 * Shows the labels of a model's calculated items in a single-selection list and lets the user add,
 * edit or delete one through an edit dialog. Every action first resolves the item list with
 * getList, which unwraps a sorting adapter and then either uses the model directly or wraps a
 * plain DefaultTableModel in a cached TableCalculatedItemList. Edit and delete go through the
 * list's selection cursor: the index is set first, and only then is the selected item read,
 * updated or removed. After each change, refresh rebuilds the rows from the model, and
 * updateButtons enables the buttons to match.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemListInterface;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.dataselectors.calculations.percent.PercentCalculationsSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeModel;

/**
 * The simple calculated item selector: lists the calculated items (columns or measures)
 * of a {@link CalculatedItemListInterface} model and adds, edits and deletes them, each
 * add or edit in a {@link SimpleCalculatedItemEditPanel} dialog.
 */
public class SimpleCalculatedItemSelector extends BaseSwingSelectorPanel
{
    private static final long serialVersionUID = 1L;

    public static final String RB_KEY = "SimpleCalculatedItemSelector.";

    /**
     * Picks the list label text and is handed to every edit panel; it is fixed when the selector
     * is built.
     */
    protected final boolean relational;
    protected DefaultListModel itemsModel = new DefaultListModel();
    protected JList itemsList = new JList(itemsModel);
    protected JButton addButton, editButton, deleteButton;
    /**
     * Cached wrapper for a plain DefaultTableModel. It is rebuilt only when the table model is a
     * different object, so repeated getList calls on the same model share one wrapper and its
     * cursor.
     */
    protected TableCalculatedItemList tableList;

    /** @param relational true for calculated columns of a relational table, false for measures */
    public SimpleCalculatedItemSelector(boolean relational)
    {
        this.relational = relational;
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        itemsList.setName("calculatedItems");
        itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemsList.setVisibleRowCount(8);
        JLabel label = new JLabel(text(relational ? "columns.txt" : "measures.txt",
                                       relational ? "Calculated columns:" : "Calculated measures:"));
        label.setLabelFor(itemsList);
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(itemsList), BorderLayout.CENTER);

        addButton = new JButton(text("add.txt", "Add..."));
        editButton = new JButton(text("edit.txt", "Edit..."));
        deleteButton = new JButton(text("delete.txt", "Delete"));
        JPanel buttons = new JPanel(new GridLayout(3, 1, 0, 5));
        buttons.add(addButton);
        buttons.add(editButton);
        buttons.add(deleteButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                addItem();
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedIndex gives -1 when no row is selected, and editItem then returns
                // without acting; deleteItem below is called the same way.
                editItem(itemsList.getSelectedIndex());
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                deleteItem(itemsList.getSelectedIndex());
            }
        });
        itemsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtons();
            }
        });
        // Sets the buttons' starting enabled state before any model has been handed in.
        updateButtons();
    }

    /** The model's items: the model itself, or the calculated columns of a DefaultTableModel (sorted or not). */
    protected CalculatedItemListInterface getList()
    {
        // Unwraps a SortableTableModelAdapter, so items are read from and written to the
        // underlying model rather than the sorted view.
        Object m = PercentCalculationsSelector.tableModel(getSelectorModel());
        // A model that implements the item list interface is used as it is, even if it is also a
        // DefaultTableModel; only a table model without the interface gets wrapped.
        if (!(m instanceof CalculatedItemListInterface) && (m instanceof DefaultTableModel))
        {
            if (tableList == null || tableList.getModel() != m)
                tableList = new TableCalculatedItemList((DefaultTableModel) m);
            return tableList;
        }
        return (m instanceof CalculatedItemListInterface) ? (CalculatedItemListInterface) m : null;
    }

    public void setSelectorModel(Object model)
    {
        super.setSelectorModel(model);
        // Runs after super so that getList already sees the new model.
        refresh();
    }

    /** Reloads the item list from the model. */
    public void refresh()
    {
        // Row i shows the label of item i of getCalculatedItemList, and editItem and deleteItem
        // rely on that when they pass a row index to setSelectionCursor. A null list or a null
        // item list leaves the rows empty.
        itemsModel.clear();
        CalculatedItemListInterface list = getList();
        List items = list == null ? null : list.getCalculatedItemList();
        if (items != null)
            for (int i = 0; i < items.size(); i++)
                itemsModel.addElement(((CalculatedItemInterface) items.get(i)).getLabel());
        // Clearing the rows also drops the row selection, so edit and delete are disabled here
        // until a row is picked again.
        updateButtons();
    }

    protected void updateButtons()
    {
        boolean hasModel = getList() != null;
        boolean selected = itemsList.getSelectedIndex() >= 0;
        // Buttons stay off while the panel itself is disabled, whatever the model or selection.
        addButton.setEnabled(isEnabled() && hasModel);
        editButton.setEnabled(isEnabled() && hasModel && selected);
        deleteButton.setEnabled(isEnabled() && hasModel && selected);
    }

    /** Creates a new item in an edit dialog and adds it when the dialog is closed with OK. */
    public void addItem()
    {
        CalculatedItemListInterface list = getList();
        if (list == null)
            return;
        // The list creates the item but does not hold it until addCalculatedItem; a cancelled
        // dialog simply drops it.
        CalculatedItemInterface item = list.newCalculatedItem();
        if (showEditDialog(list, item, false))
        {
            list.addCalculatedItem(item);
            refresh();
            // Selects the last row after the refresh, so an item appended to the end of the list
            // comes up selected.
            itemsList.setSelectedIndex(itemsModel.getSize() - 1);
        }
    }

    /** Edits the item at the index in a dialog; OK updates it in the model. */
    public void editItem(int index)
    {
        CalculatedItemListInterface list = getList();
        if (list == null || index < 0)
            return;
        // The cursor must point at the row before getSelectedCalculatedItem can return that row's
        // item.
        list.setSelectionCursor(index);
        CalculatedItemInterface item = list.getSelectedCalculatedItem();
        if (item != null && showEditDialog(list, item, true))
        {
            // The cursor is set again because the dialog was given the list and may have moved it
            // while open.
            list.setSelectionCursor(index);
            list.updateSelectedCalculatedItem(item);
            refresh();
            // refresh cleared the selection, so the edited row is selected again.
            itemsList.setSelectedIndex(index);
        }
    }

    public void deleteItem(int index)
    {
        CalculatedItemListInterface list = getList();
        if (list == null || index < 0)
            return;
        list.setSelectionCursor(index);
        // Removes without asking; the refresh that follows clears the selection, so edit and
        // delete turn off.
        list.removeSelectedCalculatedItem();
        refresh();
    }

    /** @return true when the dialog was closed with OK (the edit panel has filled the item in) */
    protected boolean showEditDialog(CalculatedItemListInterface list, CalculatedItemInterface item, boolean edit)
    {
        // The data items offered in the dialog come from this item's own data source tree, so they
        // are worked out for each dialog.
        SimpleCalculatedItemEditPanel panel = new SimpleCalculatedItemEditPanel(list, item, relational,
                                                                                getDataItems(item), edit);
        SelectorDialog dialog = new SelectorDialog(Util.getParentFrame(this), panel, true);
        dialog.setTitle(text(edit ? "editTitle.txt" : "addTitle.txt", edit ? "Edit Calculated Item" : "New Calculated Item"));
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The result is read as soon as setVisible returns.
        return !dialog.wasCancelled();
    }

    /**
     * @return the data items an expression can use, as {label, expression text} pairs:
     *         the leaves of the item's data source tree
     */
    protected String[][] getDataItems(CalculatedItemInterface item)
    {
        // Example: a tree whose root has children Sales and Region, with City under Region, gives
        // {{"Sales","Sales"},{"City","City"}}. The label and the expression are the same text from
        // String.valueOf, and a tree with only a root gives an empty array.
        List leaves = new ArrayList();
        TreeModel tree = item == null ? null : item.getDataSourceTree();
        if (tree != null && tree.getRoot() != null)
            collectLeaves(tree, tree.getRoot(), leaves);
        String[][] r = new String[leaves.size()][];
        for (int i = 0; i < r.length; i++)
        {
            String s = String.valueOf(leaves.get(i));
            r[i] = new String[] { s, s };
        }
        return r;
    }

    /**
     * Walks depth first in child order and appends childless nodes to out.
     */
    private static void collectLeaves(TreeModel tree, Object node, List out)
    {
        int n = tree.getChildCount(node);
        // A root without children is not counted as a leaf, so it never becomes a data item.
        if (n == 0 && node != tree.getRoot())
            out.add(node);
        for (int i = 0; i < n; i++)
            collectLeaves(tree, tree.getChild(node, i), out);
    }

    public String getDialogTitle()
    {
        String t = super.getDialogTitle();
        // A null or empty title from the base class falls back to the resource or default text.
        return (t == null || t.length() == 0) ? text("title.txt", "Calculated Items") : t;
    }

    static String text(String key, String fallback)
    {
        String s = RB.getStringResource(RB_KEY + key);
        // A lookup that returns null or the key itself counts as a missing resource and gives the
        // fallback.
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }
}
