package com.ralnoro.dataselectors.calculateditems;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * A calculated item being defined: its label, description, format and expression,
 * the type of the expression, and what the expression builder offers for it.
 */
public interface CalculatedItemInterface
{
    public String getLabel();

    public void setLabel(String label);

    public String getDescription();

    public void setDescription(String description);

    public String getExpression();

    public void setExpression(String expression);

    public String getFormat();

    public void setFormat(String format);

    public int getExpressionType();

    public void setExpressionType(int type);

    /** The expression types the item can take, with their names (same order). */
    public int[] getValidExpressionTypeValues();

    public String[] getValidExpressionTypeNames();

    /** The operators offered for the current expression type. */
    public List getOperationList();

    /** The functions offered for the current expression type. */
    public TreeModel getFunctionListTree();

    /** The data items the expression can use. */
    public TreeModel getDataSourceTree();

    /** Checks the whole item (label and expression). */
    public boolean validate();

    /**
     * Checks the whole item; with <code>showErrors</code> false only the outcome is wanted.
     */
    public boolean validate(boolean showErrors);

    /** Checks the expression only. */
    public boolean validateCalculation();

    /** The message of the last failed check, or <code>null</code>. */
    public String getLastInvalidCalculatedItemMessage();

    /** The exception of the last failed check of the expression, or <code>null</code>. */
    public Throwable getLastInvalidExpressionException();
}
