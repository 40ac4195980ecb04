package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemListInterface;
import com.ralnoro.swing.visuals.dataselectors.calculations.percent.PercentCalculationsSelector;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The calculated columns of a table (what the simple calculated item selector edits when its
 * model is a DefaultTableModel, as the percent calculations selector adds its columns to one).
 * Each item is a column of the model named by the item, holding the value of the item's
 * expression for each row; an expression is made of the table's column names, numbers,
 * + - * / and parentheses, e.g. "Sales - Cost". A row whose values are not numbers (or that
 * divides by zero) gets no value.
 */
public class TableCalculatedItemList implements CalculatedItemListInterface
{
    public static final String RB_KEY = "TableCalculatedItemList.";

    protected DefaultTableModel model;
    protected List items = new ArrayList();
    /** The name of each item's column (the item's name when it was last added or updated). */
    protected List columns = new ArrayList();
    /**
     * -1 means no selection; updateSelectedCalculatedItem and removeSelectedCalculatedItem need a
     * valid index.
     */
    protected int cursor = -1;

    public TableCalculatedItemList(DefaultTableModel model)
    {
        this.model = model;
    }

    public DefaultTableModel getModel()
    {
        return model;
    }

    public List getCalculatedItemList()
    {
        return items;
    }

    public CalculatedItemInterface newCalculatedItem()
    {
        return new Item();
    }

    /** A copy of the item that keeps its column (the copy may update the item under that name). */
    public CalculatedItemInterface newCalculatedItem(CalculatedItemInterface item)
    {
        Item copy = new Item();
        copy(item, copy);
        // Keeping the column lets the copy pass validate under its original name and leaves that
        // column out of its data sources.
        copy.column = (item instanceof Item) ? ((Item) item).column() : null;
        return copy;
    }

    private static void copy(CalculatedItemInterface from, CalculatedItemInterface to)
    {
        to.setLabel(from.getLabel());
        to.setDescription(from.getDescription());
        to.setExpression(from.getExpression());
        to.setFormat(from.getFormat());
        to.setExpressionType(from.getExpressionType());
    }

    /** Adds the item's column, computed from each row; not under a name the table already has (a copy's own). */
    public boolean addCalculatedItem(CalculatedItemInterface item)
    {
        // findColumn gives -1 for an unknown name, so an item whose name the table already has is
        // refused and false returned.
        if (model.findColumn(item.getLabel()) >= 0)
            return false;
        // Values are computed before the column exists, so the expression cannot name the new
        // column.
        model.addColumn(item.getLabel(), values(item.getExpression(), item.getFormat()));
        columns.add(item.getLabel());
        return items.add(item);
    }

    /** Renames and computes again the column of the selected item, which takes the fields of the given one. */
    public void updateSelectedCalculatedItem(CalculatedItemInterface item)
    {
        // The column is found by its stored name, since the item's label may already differ;
        // columns stays index-aligned with items.
        int column = model.findColumn((String) columns.get(cursor));
        Vector names = names();
        names.set(column, item.getLabel());
        model.setColumnIdentifiers(names);
        // Computed after the rename, so the expression uses the new names; all values are read
        // before any is set.
        Object[] values = values(item.getExpression(), item.getFormat());
        for (int r = 0; r < values.length; r++)
            model.setValueAt(values[r], r, column);
        copy(item, (CalculatedItemInterface) items.get(cursor));
        columns.set(cursor, item.getLabel());
    }

    public CalculatedItemInterface getSelectedCalculatedItem()
    {
        return (cursor < 0 || cursor >= items.size()) ? null : (CalculatedItemInterface) items.get(cursor);
    }

    /** Removes the selected item and its column. */
    public void removeSelectedCalculatedItem()
    {
        // The name and the item are removed together to keep columns aligned with items.
        int column = model.findColumn((String) columns.remove(cursor));
        items.remove(cursor);
        Vector names = names();
        names.remove(column);
        // Each row loses its cell first; setColumnIdentifiers alone would cut the last cell of
        // each row, not this one.
        for (int r = 0; r < model.getRowCount(); r++)
            model.getDataVector().get(r).remove(column);
        model.setColumnIdentifiers(names);
        // Indexes after the removed item shift, so the selection is cleared.
        cursor = -1;
    }

    public void removeAllCalculatedItems()
    {
        while (!items.isEmpty())
        {
            // Removing from the end keeps the remaining indexes valid.
            cursor = items.size() - 1;
            removeSelectedCalculatedItem();
        }
    }

    public void setSelectionCursor(int index)
    {
        cursor = index;
    }

    public void clearSelectionCursor()
    {
        cursor = -1;
    }

    public int getSelectionCount()
    {
        return items.size();
    }

    public Collection getFormatAdapter()
    {
        return Arrays.asList(new String[] { "BEST12.", "COMMA12.2", "DOLLAR12.2", "PERCENT8.1" });
    }

    public boolean getLevelHasMembers()
    {
        return false;
    }

    public int getMaxLengthOfItemName()
    {
        return Integer.MAX_VALUE;
    }

    private Vector names()
    {
        Vector names = new Vector();
        for (int c = 0; c < model.getColumnCount(); c++)
            names.add(model.getColumnName(c));
        return names;
    }

    /**
     * @return the value of the expression for each row (a Double, or null); with a format, a
     *         {@link FormattedValue} whose text is the value in that SAS format
     */
    protected Object[] values(String expression, String format)
    {
        List tokens = tokens(expression);
        // With no format the values are plain Doubles.
        SASFormat sasFormat = format == null ? null : SASFormat.getInstance(format);
        Object[] values = new Object[model.getRowCount()];
        for (int r = 0; r < values.length; r++)
        {
            Double v = evaluate(tokens, r);
            // E.g. 1234.5 with "COMMA12.2" becomes a FormattedValue whose text is that number in
            // the format; null stays null.
            values[r] = (v == null || sasFormat == null) ? v : new FormattedValue(v.doubleValue(), sasFormat);
        }
        return values;
    }

    /**
     * @return the tokens of the expression: column indexes (Integer), numbers (Double) and
     *         the operators and parentheses (String)
     * @throws IllegalArgumentException at text that is none of them
     */
    protected List tokens(String expression)
    {
        List tokens = new ArrayList();
        String s = expression == null ? "" : expression;
        int i = 0;
        while (i < s.length())
        {
            // Column names are matched first and the longest wins, so names may hold spaces or
            // operators. E.g. with columns Sales and Cost, "Sales - Cost" gives [index of Sales,
            // "-", index of Cost].
            String name = columnAt(s, i);
            char ch = s.charAt(i);
            if (name != null)
            {
                tokens.add(Integer.valueOf(model.findColumn(name)));
                i += name.length();
            }
            else if (Character.isWhitespace(ch))
                i++;
            else if ("+-*/()".indexOf(ch) >= 0)
            {
                tokens.add(String.valueOf(ch));
                i++;
            }
            else
            {
                // Digits and dots make a number; with none at the index, the rest of the text goes
                // to Double.valueOf, whose NumberFormatException is an IllegalArgumentException.
                // "1.2.3" fails the same way.
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
                    j++;
                tokens.add(Double.valueOf(s.substring(i, j == i ? s.length() : j)));
                i = j;
            }
        }
        return tokens;
    }

    /** @return the longest column name the text has at the index, or null */
    private String columnAt(String s, int i)
    {
        String found = null;
        for (int c = 0; c < model.getColumnCount(); c++)
        {
            String name = model.getColumnName(c);
            // Empty names are skipped, as every text starts with one.
            if (name.length() > 0 && s.startsWith(name, i) && (found == null || name.length() > found.length()))
                found = name;
        }
        return found;
    }

    /**
     * @param row the row whose values the columns give, or -1 to only check the expression
     * @throws IllegalArgumentException when the tokens are not an expression
     */
    protected Double evaluate(List tokens, int row)
    {
        // A one-element array acts as the read position shared by the recursive descent.
        int[] at = { 0 };
        Double v = sum(tokens, at, row);
        // Unread tokens, e.g. in "2 3" or "2)", fail with the first of them.
        if (at[0] != tokens.size())
            throw new IllegalArgumentException(String.valueOf(tokens.get(at[0])));
        return v;
    }

    /**
     * Sums of products give * and / precedence; left to right, "8 - 2 - 1" is 5.
     */
    private Double sum(List tokens, int[] at, int row)
    {
        Double v = product(tokens, at, row);
        while (at[0] < tokens.size() && ("+".equals(tokens.get(at[0])) || "-".equals(tokens.get(at[0]))))
        {
            Object op = tokens.get(at[0]++);
            v = combine(op, v, product(tokens, at, row));
        }
        return v;
    }

    private Double product(List tokens, int[] at, int row)
    {
        Double v = factor(tokens, at, row);
        while (at[0] < tokens.size() && ("*".equals(tokens.get(at[0])) || "/".equals(tokens.get(at[0]))))
        {
            Object op = tokens.get(at[0]++);
            v = combine(op, v, factor(tokens, at, row));
        }
        return v;
    }

    private Double factor(List tokens, int[] at, int row)
    {
        // An expression ending early, e.g. "Sales -", fails with an empty message.
        if (at[0] >= tokens.size())
            throw new IllegalArgumentException("");
        Object t = tokens.get(at[0]++);
        if ("-".equals(t))
            return combine("-", Double.valueOf(0), factor(tokens, at, row));
        if ("(".equals(t))
        {
            Double v = sum(tokens, at, row);
            if (at[0] >= tokens.size() || !")".equals(tokens.get(at[0]++)))
                throw new IllegalArgumentException("(");
            return v;
        }
        if (t instanceof Double)
            return (Double) t;
        if (t instanceof Integer)
        {
            // With row -1 every column reads as 0, so only the syntax is checked; a division by
            // zero then gives null, not an error.
            if (row < 0)
                return Double.valueOf(0);
            Object v = model.getValueAt(row, ((Integer) t).intValue());
            // A cell that is no Number, null included, makes the row's result null. A
            // FormattedValue is a Number, so calculated columns can feed others.
            return (v instanceof Number) ? Double.valueOf(((Number) v).doubleValue()) : null;
        }
        throw new IllegalArgumentException(String.valueOf(t));
    }

    private static Double combine(Object op, Double a, Double b)
    {
        // One missing operand makes the whole result missing.
        if (a == null || b == null)
            return null;
        double x = a.doubleValue(), y = b.doubleValue();
        if ("+".equals(op))
            return Double.valueOf(x + y);
        if ("-".equals(op))
            return Double.valueOf(x - y);
        if ("*".equals(op))
            return Double.valueOf(x * y);
        // Any other operator is division; dividing by 0 gives no value rather than an infinity.
        return y == 0 ? null : Double.valueOf(x / y);
    }

    /** A value of a calculated column with a format: the number, shown in the format (as SasCellRenderer shows one). */
    public static class FormattedValue extends Number
    {
        private static final long serialVersionUID = 1L;

        private final double value;
        private final SASFormat format;

        FormattedValue(double value, SASFormat format)
        {
            this.value = value;
            this.format = format;
        }

        public int intValue()
        {
            return (int) value;
        }

        public long longValue()
        {
            return (long) value;
        }

        public float floatValue()
        {
            return (float) value;
        }

        public double doubleValue()
        {
            return value;
        }

        public String toString()
        {
            return format.format(Double.valueOf(value)).trim();
        }
    }

    /** A calculated column: name, description, expression and format. */
    public class Item implements CalculatedItemInterface
    {
        private String label, description, expression, format;
        /**
         * 2 is the only type getValidExpressionTypeValues offers.
         */
        private int expressionType = 2;
        private String message;
        private Throwable exception;
        /** The column of the item this one was copied from, while this one is not in the list. */
        private String column;

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getExpression()
        {
            return expression;
        }

        public void setExpression(String expression)
        {
            this.expression = expression;
        }

        public String getFormat()
        {
            return format;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public int getExpressionType()
        {
            return expressionType;
        }

        public void setExpressionType(int type)
        {
            expressionType = type;
        }

        public int[] getValidExpressionTypeValues()
        {
            return new int[] { 2 };
        }

        public String[] getValidExpressionTypeNames()
        {
            return new String[] { RB.getStringResource(RB_KEY, "numeric.txt") };
        }

        public List getOperationList()
        {
            return Arrays.asList(new String[] { "+", "-", "*", "/" });
        }

        public TreeModel getFunctionListTree()
        {
            return null;
        }

        /** @return the name of this item's column (or of the one it was copied from), or null */
        private String column()
        {
            // Item does not override equals, so this finds this very item; once listed, its name
            // comes from columns.
            int own = items.indexOf(this);
            return own < 0 ? column : (String) columns.get(own);
        }

        /** The table's numeric columns, other than this item's own. */
        public TreeModel getDataSourceTree()
        {
            String own = column();
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            for (int c = 0; c < model.getColumnCount(); c++)
            {
                String name = model.getColumnName(c);
                // The item's own column is not offered, so it cannot name itself.
                if (PercentCalculationsSelector.isNumeric(model, c) && !name.equals(own))
                    root.add(new DefaultMutableTreeNode(name));
            }
            return new DefaultTreeModel(root);
        }

        public boolean validate()
        {
            return validate(true);
        }

        public boolean validate(boolean showErrors)
        {
            if (label == null || label.trim().length() == 0)
            {
                message = RB.getStringResource(RB_KEY, "noName.txt");
                return false;
            }
            // An existing name is allowed only when it is this item's own column, so an update may
            // keep its name.
            if (model.findColumn(label) >= 0 && !label.equals(column()))
            {
                message = Message.format(RB.getStringResource(RB_KEY, "exists.fmt.txt"), label);
                return false;
            }
            try
            {
                SASFormat.getInstance(format);
            }
            catch (IllegalArgumentException e)
            {
                message = Message.format(RB.getStringResource(RB_KEY, "badFormat.fmt.txt"), format);
                return false;
            }
            return validateCalculation();
        }

        public boolean validateCalculation()
        {
            message = null;
            exception = null;
            try
            {
                // Row -1 reads no table values; a bad number from tokens is caught here as well.
                evaluate(tokens(expression), -1);
                return true;
            }
            catch (IllegalArgumentException e)
            {
                exception = e;
                message = Message.format(RB.getStringResource(RB_KEY, "invalid.fmt.txt"), expression == null ? "" : expression);
                return false;
            }
        }

        public String getLastInvalidCalculatedItemMessage()
        {
            return message;
        }

        public Throwable getLastInvalidExpressionException()
        {
            return exception;
        }

        public String toString()
        {
            return label;
        }
    }
}
