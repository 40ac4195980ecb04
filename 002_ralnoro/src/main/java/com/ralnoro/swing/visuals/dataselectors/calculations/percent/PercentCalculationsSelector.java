package com.ralnoro.swing.visuals.dataselectors.calculations.percent;

import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.RB;
import com.ralnoro.table.MutableTableColumnsInterface;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The percent calculations selector (loaded by name by PercentCalculationsSelectorStrategy):
 * lists the numeric columns of its TableModel selector model, each with a check box.
 * Apply adds, for each checked column that has none yet, a column holding each row's value
 * as a percent of the column total. Columns are added only to a model that can take them
 * (a DefaultTableModel or a {@link MutableTableColumnsInterface}); otherwise the boxes are
 * disabled.
 */
public class PercentCalculationsSelector extends BaseSwingSelectorPanel
{
    private static final long serialVersionUID = 1L;

    public static final String RB_KEY = "PercentCalculationsSelector.";

    protected JPanel columnsPanel = new JPanel();
    protected List checkBoxes = new ArrayList();

    public PercentCalculationsSelector()
    {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.Y_AXIS));
        add(new JLabel(text("columns.txt", "Add the percent of total of:")), BorderLayout.NORTH);
        add(new JScrollPane(columnsPanel), BorderLayout.CENTER);
    }

    public void setSelectorModel(Object model)
    {
        super.setSelectorModel(model);
        columnsPanel.removeAll();
        checkBoxes.clear();
        model = tableModel(model);
        if (model instanceof TableModel)
        {
            TableModel tm = (TableModel) model;
            boolean canAdd = (model instanceof DefaultTableModel) || (model instanceof MutableTableColumnsInterface);
            for (int c = 0; c < tm.getColumnCount(); c++)
            {
                String name = tm.getColumnName(c);
                if (!isNumeric(tm, c) || name.endsWith(percentSuffix()))
                    continue;
                JCheckBox box = new JCheckBox(name);
                box.setName(name);
                boolean added = findColumn(tm, percentColumnName(name)) >= 0;
                box.setSelected(added);
                box.setEnabled(canAdd && !added);
                checkBoxes.add(box);
                columnsPanel.add(box);
            }
        }
        columnsPanel.add(Box.createVerticalGlue());
        revalidate();
    }

    /** @return the names of the checked columns */
    public String[] getSelectedColumns()
    {
        List r = new ArrayList();
        for (int i = 0; i < checkBoxes.size(); i++)
        {
            JCheckBox box = (JCheckBox) checkBoxes.get(i);
            if (box.isSelected())
                r.add(box.getText());
        }
        return (String[]) r.toArray(new String[r.size()]);
    }

    /** Adds the percent columns of the checked columns, then lets the command process the change. */
    public void onApply()
    {
        Object m = tableModel(getSelectorModel());
        if ((m instanceof DefaultTableModel) || (m instanceof MutableTableColumnsInterface))
        {
            TableModel tm = (TableModel) m;
            String[] columns = getSelectedColumns();
            for (int i = 0; i < columns.length; i++)
            {
                String name = percentColumnName(columns[i]);
                int source = findColumn(tm, columns[i]);
                if (source < 0 || findColumn(tm, name) >= 0)
                    continue;
                Object[] percents = percentsOfTotal(tm, source);
                if (m instanceof DefaultTableModel)
                    ((DefaultTableModel) m).addColumn(name, percents);
                else
                {
                    ((MutableTableColumnsInterface) m).addColumn(name);
                    int added = findColumn(tm, name);
                    for (int r = 0; added >= 0 && r < percents.length; r++)
                        tm.setValueAt(percents[r], r, added);
                }
            }
            setSelectorModel(getSelectorModel());
        }
        super.onApply();
    }

    /**
     * @return each row's value of the column as a percent of the column total (Double), or
     * null for a row whose value is not a number or when the total is zero
     */
    public static Object[] percentsOfTotal(TableModel model, int column)
    {
        double total = 0;
        for (int r = 0; r < model.getRowCount(); r++)
        {
            Object v = model.getValueAt(r, column);
            if (v instanceof Number)
                total += ((Number) v).doubleValue();
        }
        Object[] percents = new Object[model.getRowCount()];
        for (int r = 0; r < percents.length; r++)
        {
            Object v = model.getValueAt(r, column);
            if ((v instanceof Number) && total != 0)
                percents[r] = Double.valueOf(((Number) v).doubleValue() * 100.0 / total);
        }
        return percents;
    }

    /** A column is numeric when its class is a Number or every value it holds is one. */
    public static boolean isNumeric(TableModel model, int column)
    {
        if (Number.class.isAssignableFrom(model.getColumnClass(column)))
            return true;
        boolean any = false;
        for (int r = 0; r < model.getRowCount(); r++)
        {
            Object v = model.getValueAt(r, column);
            if (v == null)
                continue;
            if (!(v instanceof Number))
                return false;
            any = true;
        }
        return any;
    }

    /** The model columns are added to: the selector model, or the one a SortableTableModelAdapter sorts. */
    public static Object tableModel(Object model)
    {
        return (model instanceof SortableTableModelAdapter) ? ((SortableTableModelAdapter) model).getModel() : model;
    }

    static int findColumn(TableModel model, String name)
    {
        for (int c = 0; c < model.getColumnCount(); c++)
            if (name.equals(model.getColumnName(c)))
                return c;
        return -1;
    }

    public static String percentColumnName(String column)
    {
        return column + percentSuffix();
    }

    static String percentSuffix()
    {
        return text("suffix.txt", " (% of total)");
    }

    public String getDialogTitle()
    {
        String t = super.getDialogTitle();
        return (t == null || t.length() == 0) ? text("title.txt", "Percent Calculations") : t;
    }

    static String text(String key, String fallback)
    {
        String s = RB.getStringResource(RB_KEY + key);
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }
}
