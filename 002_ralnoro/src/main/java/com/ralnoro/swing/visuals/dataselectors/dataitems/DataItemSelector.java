/*
 * Keeps an available list and a selected list of data items. The arrow buttons move items between
 * them, and Up/Down reorder the selected one. setSelectorModel fills both lists either from a
 * TableColumnModel, where items wrap TableColumn objects remembered in allColumns across calls, or
 * from a TableModel, where items are column names split into the visible and hidden columns of the
 * TableView showing it. onApply writes the selected list back to the model that setSelectorModel
 * last loaded, so the lists must come from that model.
 */
package com.ralnoro.swing.visuals.dataselectors.dataitems;

import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.RB;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The data item (query) selector: chooses which data items (columns) a view shows and
 * in which order, with an available and a selected list.
 * <p/>
 * With a TableColumnModel as selector model, Apply removes the columns not selected
 * from it, adds the selected ones back and orders them as listed. With a TableModel (what
 * the query selector strategy hands over) the same is done in the TableView that shows the
 * model: Apply hides the columns not selected and shows and orders the selected ones.
 * The choice is also kept for {@link #getSelectedDataItems()}.
 */
public class DataItemSelector extends BaseSwingSelectorPanel
{
    private static final long serialVersionUID = 1L;

    public static final String RB_KEY = "DataItemSelector.";

    /**
     * Holds Item wrappers for a TableColumnModel model and plain column names for a TableModel
     * model; both are compared by name through toString in getSelectedDataItems and
     * setSelectedDataItems.
     */
    protected DefaultListModel availableModel = new DefaultListModel();
    protected DefaultListModel selectedModel = new DefaultListModel();
    protected JList availableList = new JList(availableModel);
    protected JList selectedList = new JList(selectedModel);
    protected JButton addButton, removeButton, upButton, downButton;
    /** All columns ever shown by a TableColumnModel model, so removed ones can be added back. */
    private final List allColumns = new ArrayList();

    public DataItemSelector()
    {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        availableList.setName("availableDataItems");
        selectedList.setName("selectedDataItems");
        addButton = button("add.txt", ">", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Moves the rows selected in the available list to the end of the selected list.
                move(availableList, availableModel, selectedModel);
            }
        });
        removeButton = button("remove.txt", "<", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                move(selectedList, selectedModel, availableModel);
            }
        });
        upButton = button("up.txt", "Up", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                shift(-1);
            }
        });
        downButton = button("down.txt", "Down", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                shift(1);
            }
        });
        JPanel lists = new JPanel(new GridLayout(1, 2, 40, 0));
        lists.add(titled(text("available.txt", "Available data items:"), availableList));
        lists.add(titled(text("selected.txt", "Selected data items:"), selectedList));
        JPanel moveButtons = new JPanel(new GridLayout(4, 1, 0, 5));
        moveButtons.add(addButton);
        moveButtons.add(removeButton);
        moveButtons.add(upButton);
        moveButtons.add(downButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(moveButtons, BorderLayout.NORTH);
        add(lists, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
    }

    private JButton button(String key, String fallback, ActionListener l)
    {
        JButton b = new JButton(text(key, fallback));
        b.addActionListener(l);
        return b;
    }

    private static JPanel titled(String title, JList list)
    {
        JPanel p = new JPanel(new BorderLayout(0, 3));
        JLabel l = new JLabel(title);
        l.setLabelFor(list);
        p.add(l, BorderLayout.NORTH);
        // Each list shows ten rows before it scrolls.
        list.setVisibleRowCount(10);
        p.add(new JScrollPane(list), BorderLayout.CENTER);
        return p;
    }

    public void setSelectorModel(Object model)
    {
        super.setSelectorModel(model);
        availableModel.clear();
        selectedModel.clear();
        if (model instanceof TableColumnModel)
        {
            TableColumnModel cm = (TableColumnModel) model;
            for (Enumeration e = cm.getColumns(); e.hasMoreElements(); )
            {
                TableColumn c = (TableColumn) e.nextElement();
                // A column is recorded once, so it can still be offered after a later model has
                // removed it.
                if (!allColumns.contains(c))
                    allColumns.add(c);
                // Columns now in the model are selected, in the model's order.
                selectedModel.addElement(new Item(c));
            }
            // Remembered columns missing from the model become available. Item.equals compares the
            // wrapped column by identity, so a new wrapper matches the one already in the selected
            // list.
            for (int i = 0; i < allColumns.size(); i++)
                if (!selectedModel.contains(new Item((TableColumn) allColumns.get(i))))
                    availableModel.addElement(new Item((TableColumn) allColumns.get(i)));
        }
        else if (model instanceof TableModel)
        {
            TableModel tm = (TableModel) model;
            TableView view = viewOf(tm);
            // Without a showing TableView every column is selected and none is available; onApply
            // then changes nothing for this model.
            if (view == null)
                for (int i = 0; i < tm.getColumnCount(); i++)
                    selectedModel.addElement(tm.getColumnName(i));
            else
            {
                // Lists the visible columns in view order, turning each view index into a model
                // index to get its name.
                for (int i = 0; i < view.getColumnCount(); i++)
                    selectedModel.addElement(tm.getColumnName(view.convertColumnIndexToModel(i)));
                // The hidden columns come as Integer model indices and are listed as available.
                List hidden = view.getHiddenColumns();
                for (int i = 0; i < hidden.size(); i++)
                    availableModel.addElement(tm.getColumnName(((Integer) hidden.get(i)).intValue()));
            }
        }
    }

    /** The table view that shows a table model: one of the model's listeners. */
    private static TableView viewOf(Object model)
    {
        // Only an AbstractTableModel lets its listeners be read; for any other model no view is
        // found. The first listener that is a TableView is used.
        TableModelListener[] listeners = (model instanceof AbstractTableModel)
            ? ((AbstractTableModel) model).getTableModelListeners() : new TableModelListener[0];
        for (int i = 0; i < listeners.length; i++)
            if (listeners[i] instanceof TableView)
                return (TableView) listeners[i];
        return null;
    }

    /** @return the names of the selected data items, in order */
    public List getSelectedDataItems()
    {
        List r = new ArrayList();
        for (int i = 0; i < selectedModel.getSize(); i++)
            r.add(selectedModel.getElementAt(i).toString());
        return r;
    }

    /** Makes the named data items the selected ones, in the given order. */
    public void setSelectedDataItems(List names)
    {
        // Gathers every item from both lists, selected ones first, before both lists are emptied
        // and rebuilt.
        List all = new ArrayList();
        for (int i = 0; i < selectedModel.getSize(); i++)
            all.add(selectedModel.getElementAt(i));
        for (int i = 0; i < availableModel.getSize(); i++)
            all.add(availableModel.getElementAt(i));
        selectedModel.clear();
        availableModel.clear();
        // Names are matched by toString, in the order given, and names with no match are skipped.
        // Example: selected [A,B], available [C], names [C,A,X] gives selected [C,A] and available
        // [B]. A null list leaves nothing selected.
        for (int n = 0; names != null && n < names.size(); n++)
            for (int i = 0; i < all.size(); i++)
                if (all.get(i).toString().equals(String.valueOf(names.get(n))) && !selectedModel.contains(all.get(i)))
                    selectedModel.addElement(all.get(i));
        // Items not named stay available, in their previous relative order.
        for (int i = 0; i < all.size(); i++)
            if (!selectedModel.contains(all.get(i)))
                availableModel.addElement(all.get(i));
    }

    /** Applies the choice to a TableColumnModel model or the view of a TableModel, then lets the command process it. */
    public void onApply()
    {
        Object m = getSelectorModel();
        if (m instanceof TableColumnModel)
        {
            // Columns moved to the available list are dropped from the model but stay in
            // allColumns, so a later setSelectorModel still offers them.
            TableColumnModel cm = (TableColumnModel) m;
            // The columns are copied out before removal so that the model is not changed while its
            // enumeration is being read.
            List current = new ArrayList();
            for (Enumeration e = cm.getColumns(); e.hasMoreElements(); )
                current.add(e.nextElement());
            for (int i = 0; i < current.size(); i++)
                cm.removeColumn((TableColumn) current.get(i));
            for (int i = 0; i < selectedModel.getSize(); i++)
                cm.addColumn(((Item) selectedModel.getElementAt(i)).column);
        }
        else if (viewOf(m) != null)
        {
            // The cast holds because viewOf finds a view only for an AbstractTableModel.
            AbstractTableModel tm = (AbstractTableModel) m;
            TableView view = viewOf(m);
            List names = getSelectedDataItems();
            // Visibility is decided by column name, so model columns that share a name are shown
            // or hidden together.
            for (int c = 0; c < tm.getColumnCount(); c++)
                if (names.contains(tm.getColumnName(c)))
                    view.showColumn(c);
                else
                    view.hideColumn(c);
            // Moves each selected column into view position i once the columns before it are
            // already in place. Example: the view shows A,C after B is hidden and names are [C,A]:
            // C moves from 1 to 0, giving C,A, and A is already at 1.
            for (int i = 0; i < names.size(); i++)
                view.getColumnModel().moveColumn(view.convertColumnIndexToView(tm.findColumn((String) names.get(i))), i);
        }
        // Runs after the model or view has been changed, so the base apply handling sees the new
        // columns.
        super.onApply();
    }

    private void move(JList from, DefaultListModel fromModel, DefaultListModel toModel)
    {
        // Several rows can be moved at once; they keep their relative order and go to the end of
        // the target list.
        Object[] values = from.getSelectedValues();
        for (int i = 0; i < values.length; i++)
        {
            fromModel.removeElement(values[i]);
            toModel.addElement(values[i]);
        }
    }

    private void shift(int delta)
    {
        int i = selectedList.getSelectedIndex();
        int j = i + delta;
        // Does nothing without a selection or when the move would leave the list, as with Up on
        // the first row.
        if (i < 0 || j < 0 || j >= selectedModel.getSize())
            return;
        // The item is removed and reinserted one place over, and the selection follows it so the
        // button can be pressed again.
        Object o = selectedModel.remove(i);
        selectedModel.add(j, o);
        selectedList.setSelectedIndex(j);
    }

    public String getDialogTitle()
    {
        String t = super.getDialogTitle();
        return (t == null || t.length() == 0) ? text("title.txt", "Data Items") : t;
    }

    static String text(String key, String fallback)
    {
        String s = RB.getStringResource(RB_KEY + key);
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }

    /** A column of a TableColumnModel, shown by its header text. */
    private static class Item
    {
        final TableColumn column;

        Item(TableColumn column)
        {
            this.column = column;
        }

        /**
         * Two wrappers are equal only when they hold the same TableColumn object; hashCode uses
         * the identity hash to match.
         */
        public boolean equals(Object o)
        {
            return o instanceof Item && ((Item) o).column == column;
        }

        public int hashCode()
        {
            return System.identityHashCode(column);
        }

        public String toString()
        {
            // Shows the header value, or the column identifier when there is no header.
            Object h = column.getHeaderValue();
            return h != null ? h.toString() : String.valueOf(column.getIdentifier());
        }
    }
}
