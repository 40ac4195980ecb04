/*
 * Builds a panel of three sort levels, each a column combo box beside an ascending/descending
 * combo box, and loads them from a sortable model. setSelectorModel fills every column box with a
 * "(none)" entry followed by the columns from getSortableColumns. It then selects the model's
 * current sort columns and directions where they are still offered. updateEnabled chains the
 * levels so that a level is usable only while every level above it has a column. On apply, the
 * chosen columns and directions are passed to the model's sort; a SortException shows an error
 * dialog and skips the base apply.
 */
package com.ralnoro.swing.visuals.dataselectors.sort;

import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.RB;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * The sort selector: up to three sort columns, each ascending or descending. Its
 * selector model is a {@link SortableInterface}; the columns offered are the sortable
 * columns of the model when it is also a TableModel. Apply sorts the model.
 */
public class SortSelector extends BaseSwingSelectorPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Prefix that text() puts before every resource key.
     */
    public static final String RB_KEY = "SortSelector.";
    /** Sort directions as SortableInterface takes them. */
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    /**
     * Sizes both combo box arrays and the number of rows laid out.
     */
    public static final int SORT_LEVELS = 3;

    /**
     * Parallel arrays indexed by sort level, where level 0 is the primary sort key.
     */
    protected JComboBox[] columnBoxes = new JComboBox[SORT_LEVELS];
    protected JComboBox[] directionBoxes = new JComboBox[SORT_LEVELS];
    private final String noneText = text("none.txt", "(none)");
    /**
     * Order matters: index 0 is ascending and index 1 descending, which setSelectorModel and
     * getSelectedDirections rely on.
     */
    private final String[] directionTexts = { text("ascending.txt", "Ascending"), text("descending.txt", "Descending") };

    public SortSelector()
    {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < SORT_LEVELS; i++)
        {
            JLabel label = new JLabel(i == 0 ? text("sortBy.txt", "Sort by:") : text("thenBy.txt", "Then by:"));
            columnBoxes[i] = new JComboBox();
            columnBoxes[i].setName("sortColumn" + (i + 1));
            label.setLabelFor(columnBoxes[i]);
            directionBoxes[i] = new JComboBox(directionTexts);
            directionBoxes[i].setName("sortDirection" + (i + 1));
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = i;
            c.anchor = GridBagConstraints.WEST;
            // Right gap of 5 between the label, column box and direction box; the direction box
            // drops it because it is last in the row.
            c.insets = new Insets(0, 0, 5, 5);
            add(label, c);
            c.gridx = 1;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(columnBoxes[i], c);
            c.gridx = 2;
            c.weightx = 0;
            c.insets = new Insets(0, 0, 5, 0);
            add(directionBoxes[i], c);
            // Any column change re-chains the levels, so setting level 1 back to none disables
            // levels 2 and 3.
            columnBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    updateEnabled();
                }
            });
        }
        // The boxes have no items yet, so no level counts as chosen and only the first column box
        // can be enabled.
        updateEnabled();
    }

    public void setSelectorModel(Object model)
    {
        // Must run first, because getSortableColumns reads the model back through
        // getSelectorModel.
        super.setSelectorModel(model);
        List columns = getSortableColumns();
        String[] sorted = null;
        int[] directions = null;
        if (model instanceof SortableInterface)
        {
            sorted = ((SortableInterface) model).getSortedColumns();
            directions = ((SortableInterface) model).getSortedDirections();
        }
        for (int i = 0; i < SORT_LEVELS; i++)
        {
            // Each level gets its own model whose entry 0 is always the none text, so a selected
            // index above 0 means a column is chosen.
            DefaultComboBoxModel m = new DefaultComboBoxModel();
            m.addElement(noneText);
            for (int c = 0; c < columns.size(); c++)
                m.addElement(columns.get(c));
            columnBoxes[i].setModel(m);
            // A sorted column that is no longer offered falls back to none. Example: sorted
            // {"Name","Age"} with directions {1} gives level 0 Name descending, level 1 Age
            // ascending because directions is too short, and level 2 none.
            if (sorted != null && i < sorted.length && columns.contains(sorted[i]))
            {
                columnBoxes[i].setSelectedItem(sorted[i]);
                // Any direction other than ASCENDING is shown as descending.
                boolean desc = directions != null && i < directions.length && directions[i] != ASCENDING;
                directionBoxes[i].setSelectedIndex(desc ? 1 : 0);
            }
            else
            {
                columnBoxes[i].setSelectedIndex(0);
                directionBoxes[i].setSelectedIndex(0);
            }
        }
        updateEnabled();
    }

    /** @return the names of the columns the model can sort on */
    protected List getSortableColumns()
    {
        // Empty when the model is neither a TableModel nor sortable.
        List r = new ArrayList();
        Object m = getSelectorModel();
        if (m instanceof TableModel)
        {
            TableModel tm = (TableModel) m;
            for (int i = 0; i < tm.getColumnCount(); i++)
            {
                String name = tm.getColumnName(i);
                // Null and repeated column names are skipped, as are columns a sortable model
                // rejects.
                if (name != null && !r.contains(name)
                    && (!(m instanceof SortableInterface) || ((SortableInterface) m).isColumnSortable(name)))
                    r.add(name);
            }
        }
        else if (m instanceof SortableInterface)
        {
            // With no table columns to read, only the columns already sorted on are offered.
            String[] sorted = ((SortableInterface) m).getSortedColumns();
            if (sorted != null)
                for (int i = 0; i < sorted.length; i++)
                    r.add(sorted[i]);
        }
        return r;
    }

    /** A level is usable only when the level above it has a column. */
    protected void updateEnabled()
    {
        // Starts from the panel's own enabled state. Example: Name, none, Age enables level 0
        // fully, level 1's column box but not its direction box, and nothing at level 2.
        boolean enabled = isEnabled();
        for (int i = 0; i < SORT_LEVELS; i++)
        {
            columnBoxes[i].setEnabled(enabled);
            boolean chosen = columnBoxes[i].getSelectedIndex() > 0;
            directionBoxes[i].setEnabled(enabled && chosen);
            if (!chosen)
                enabled = false;
        }
    }

    /** @return the chosen sort columns, in order */
    public String[] getSelectedColumns()
    {
        List cols = new ArrayList();
        // Stops at the first level set to none, so a column left on a lower level is ignored, and
        // a repeated column is dropped: Name, Name, Age gives {Name, Age}.
        for (int i = 0; i < SORT_LEVELS && columnBoxes[i].getSelectedIndex() > 0; i++)
            if (!cols.contains(columnBoxes[i].getSelectedItem()))
                cols.add(columnBoxes[i].getSelectedItem());
        return (String[]) cols.toArray(new String[cols.size()]);
    }

    /** @return the directions of the chosen sort columns (ASCENDING or DESCENDING) */
    public int[] getSelectedDirections()
    {
        // Applies the same skipping so the result lines up with getSelectedColumns. Name
        // descending, Name ascending, Age ascending gives {DESCENDING, ASCENDING}.
        List cols = new ArrayList();
        List dirs = new ArrayList();
        for (int i = 0; i < SORT_LEVELS && columnBoxes[i].getSelectedIndex() > 0; i++)
            if (!cols.contains(columnBoxes[i].getSelectedItem()))
            {
                cols.add(columnBoxes[i].getSelectedItem());
                dirs.add(Integer.valueOf(directionBoxes[i].getSelectedIndex() == 1 ? DESCENDING : ASCENDING));
            }
        int[] r = new int[dirs.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = ((Integer) dirs.get(i)).intValue();
        return r;
    }

    /** Sorts the model on the chosen columns, then lets the command process the change. */
    public void onApply()
    {
        // A model that is not sortable goes straight to the base apply.
        Object m = getSelectorModel();
        if (m instanceof SortableInterface)
        {
            try
            {
                ((SortableInterface) m).sort(getSelectedColumns(), getSelectedDirections());
            }
            catch (SortException e)
            {
                JOptionPane.showMessageDialog(this, e.getMessage(), getDialogTitle(), JOptionPane.ERROR_MESSAGE);
                // Keeps the base apply from running after a failed sort.
                return;
            }
        }
        super.onApply();
    }

    public String getDialogTitle()
    {
        String t = super.getDialogTitle();
        return (t == null || t.length() == 0) ? text("title.txt", "Sort") : t;
    }

    static String text(String key, String fallback)
    {
        String s = RB.getStringResource(RB_KEY + key);
        // A lookup that yields null or the full key itself counts as missing and gives the
        // fallback.
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }
}
