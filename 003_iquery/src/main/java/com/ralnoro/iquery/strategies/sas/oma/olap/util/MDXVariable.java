package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.StepManager;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.Collections;

/**
 * A named MDX definition made for a data item in the WITH clause: a calculated member (measures, or an
 * aggregate of members) or a named set. The label is how the rest of the query refers to it.
 */
public class MDXVariable
{
    private final MetadataInterface _metadata;
    private final DataItem _dataItem;
    /**
     * Starts at 1. itemName() adds the counter only from 2 on, but the "label counter" form of
     * setLabel always adds it, e.g. "[Measures].[Sales 1]".
     */
    private int _counter = 1;
    private String _label;
    private boolean _specialLabel;
    private String _format;
    private String _mdxExpression;
    private boolean _aggregateOn;
    private boolean _coalesceEmpty;
    private StepManager _steps;
    private DataSelection _stepSelection;

    public MDXVariable(MetadataInterface metadata, DataItem dataItem, boolean visible)
    {
        _metadata = metadata;
        _dataItem = dataItem;
    }

    public int getCounter()
    {
        return _counter;
    }

    public void setCounter(int counter)
    {
        _counter = counter;
    }

    /** When set, setLabel(caption) names the variable "caption.[item label]" (with the counter from 2 on). */
    public void setSpecialLabel(boolean special)
    {
        _specialLabel = special;
    }

    /**
     * The member name of the variable. A special label, and the bare measures dimension given for a
     * measure item, get the item's label as the member: "[Measures].[Sales]"; other labels are kept.
     * An item that reads the cube measure of its own label is that measure itself, unless it is made a
     * WITH member (special label, or see {@link #isRenamedMeasure}): then the member is named
     * "label counter", e.g. "[Measures].[Sales 1]", since a member of the measure's name would refer to itself.
     */
    public void setLabel(String label)
    {
        // The label is kept as given when it is null, or when the variable is not special and the
        // label is not a bare dimension of a measure (no "].["). isMeasure() here still sees the
        // label set before (null on a first call), so the item's structure decides then.
        if (label == null || !(_specialLabel || (label.indexOf("].[") < 0 && isMeasure())))
            _label = label;
        else if (!readsMeasureOfItsLabel(_dataItem))
            _label = label + ".[" + itemName() + "]";
        else if (_specialLabel || isRenamedMeasure(_dataItem))
            _label = label + ".[" + escape(_dataItem.getLabel()) + " " + _counter + "]";
        else
            _label = label + ".[" + escape(_dataItem.getLabel()) + "]"; // the cube's measure itself, whatever the counter
    }

    /** The cube measure that the item reads, or null. */
    private static Measure cubeMeasure(DataItem item)
    {
        if (item == null)
            return null;
        // base() follows item references down to the item that holds the expression.
        ExpressionInterface expression = OLAPValues.base(item).getExpression();
        return expression instanceof Measure ? (Measure) expression : null;
    }

    private static boolean readsMeasureOfItsLabel(DataItem item)
    {
        Measure measure = cubeMeasure(item);
        try
        {
            // Case is ignored, so an item "sales" reading the measure "Sales" counts. An item
            // without a label never does.
            return measure != null && item.getLabel() != null && item.getLabel().equalsIgnoreCase(measure.getMeasureName());
        }
        catch (MetadataException e)
        {
            Logger.error(e.getLocalizedMessage(), MDXVariable.class, e);
            return false;
        }
    }

    /**
     * The item reads the cube measure of its own label (ignoring case) but is a WITH member of the query:
     * its label differs in case from the measure's name, or it has a format of its own. Such an item is
     * never shown under its label, but as "label n", n counting the result items of that label.
     */
    public static boolean isRenamedMeasure(DataItem item)
    {
        if (!readsMeasureOfItsLabel(item))
            return false;
        try
        {
            // Example: label "sales" on the measure "Sales" is renamed, and so is label "Sales"
            // carrying a format of its own.
            return !item.getLabel().equals(cubeMeasure(item).getMeasureName()) || OLAPValues.hasFormatOfItsOwn(item);
        }
        catch (MetadataException e)
        {
            Logger.error(e.getLocalizedMessage(), MDXVariable.class, e);
            return false;
        }
    }

    /** Names the variable "caption.[name]". */
    public void setLabel(String caption, String name)
    {
        _label = caption + ".[" + escape(name) + "]";
    }

    private String itemName()
    {
        String name = _dataItem == null ? "Item" : escape(_dataItem.getLabel());
        return _counter > 1 ? name + " " + _counter : name;
    }

    private static String escape(String name)
    {
        // MDX doubles a closing bracket inside a bracketed name, so "a]b" becomes "a]]b". A null
        // name gives an empty name.
        return name == null ? "" : name.replace("]", "]]");
    }

    public String getLabel()
    {
        return _label;
    }

    public void setFormat(String format)
    {
        _format = format;
    }

    public void setAggregateOn(boolean aggregate)
    {
        _aggregateOn = aggregate;
    }

    public void setCoalesceEmpty(boolean coalesce)
    {
        _coalesceEmpty = coalesce;
    }

    public void setMDXExpression(String expression)
    {
        _mdxExpression = expression;
    }

    /**
     * The steps applied to the item's members when the expression is asked for. Steps given without
     * OLAP values get those of the item in the selection.
     */
    public void setSteps(StepManager steps, DataSelection selection) throws GenerationException
    {
        _steps = steps;
        _stepSelection = selection;
        // OLAP values the steps already hold are kept; only missing ones are built here, from this
        // item alone.
        if (steps != null && steps.getOLAPValue() == null)
            steps.setOLAPValue(new OLAPValues(_metadata, Collections.singletonList(_dataItem), selection));
    }

    /** The MDX of the definition (with the steps applied, when there are any). */
    public String getMDXExpression()
    {
        String expression = _mdxExpression;
        // An empty expression is treated like an unset one.
        if ((expression == null || expression.length() == 0) && _dataItem != null)
        {
            // no expression set: the item's own members (or measure), before its steps
            try
            {
                // With steps, the core expression comes from the steps, and generateMDX below
                // wraps it.
                expression = _steps != null ? _steps.getCoreExpression(_dataItem, _stepSelection)
                                             : BusinessQueryOLAPUtil.buildOLAPExpression(_dataItem, _metadata);
            }
            catch (GenerationException e)
            {
                Logger.error(e.getLocalizedMessage(), this, e);
            }
        }
        if (_steps != null && expression != null)
        {
            try
            {
                expression = _steps.generateMDX(_stepSelection, expression);
            }
            catch (GenerationException e)
            {
                Logger.error(e.getLocalizedMessage(), this, e);
                // A failure of the steps gives null rather than the expression without its steps.
                expression = null;
            }
        }
        // Applied last, after the steps, and only to measures: an empty cell reads 0.
        if (_coalesceEmpty && expression != null && isMeasure())
            expression = "COALESCEEMPTY(" + expression + ", 0)";
        return expression;
    }

    /** The expression used when the variable stands in a filter. */
    public String getMDXForFilter()
    {
        String expression = getMDXExpression();
        // A set aggregated in the WITH clause goes into a filter wrapped in braces as a set.
        return _aggregateOn && !isMeasure() ? "{" + expression + "}" : expression;
    }

    private boolean isMeasure()
    {
        // Compared in upper case, so "[measures].[x]" counts too.
        if (_label != null && _label.toUpperCase().startsWith("[MEASURES]"))
            return true;
        try
        {
            return _dataItem != null && StructureOfDataItem.STRUCTURE_MEASURE.equals(_dataItem.getStructure());
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            return false;
        }
    }

    /** The definition as it stands in the WITH clause. */
    public String getMDXPhrase()
    {
        String expression = getMDXExpression();
        if (expression == null)
            expression = "";
        // The expression stands inside '...', so single quotes are doubled: O'Neil becomes
        // O''Neil.
        String quoted = expression.replace("'", "''");
        StringBuilder sb = new StringBuilder(MDXGenerationUtil.NEWLINE).append("     ");
        if (isMeasure())
        {
            // Example: label and expression both "[Measures].[Sales]". Defining that member would
            // refer to itself.
            if (expression.equals(_label))
                return ""; // the cube's measure itself: no member of its own name is needed
            sb.append("MEMBER ").append(_label).append(" AS '").append(quoted).append("'");
            if (_format != null && _format.length() > 0)
                sb.append(", FORMAT_STRING='").append(_format.replace("'", "''")).append("'");
        }
        else if (_aggregateOn)
        {
            sb.append("MEMBER ").append(_label).append(" AS 'AGGREGATE({").append(quoted).append("})'");
        }
        else
        {
            sb.append("SET ").append(_label).append(" AS '").append(quoted).append("'");
        }
        // Each phrase starts on a new indented line and ends with a space, so phrases can be
        // concatenated.
        return sb.append(' ').toString();
    }

    public String toString()
    {
        // Shows the expression as set, not the one getMDXExpression() works out.
        return "MDXVariable[" + _label + " = " + _mdxExpression + (_aggregateOn ? ", aggregate" : "") + "]";
    }
}
