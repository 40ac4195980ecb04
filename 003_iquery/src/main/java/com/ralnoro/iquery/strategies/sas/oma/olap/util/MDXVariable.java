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
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.Collections;

/**
 * A named MDX definition made for a data item in the WITH clause: a calculated member (measures, or an
 * aggregate of members) or a named set. The label is how the rest of the query refers to it.
 */
public class MDXVariable
{
    private final MetadataInterface m_metadata;
    private final DataItem m_dataItem;
    private int m_counter = 1;
    private String m_label;
    private boolean m_specialLabel;
    private String m_format;
    private String m_mdxExpression;
    private boolean m_aggregateOn;
    private boolean m_coalesceEmpty;
    private StepManager m_steps;
    private DataSelection m_stepSelection;

    public MDXVariable(MetadataInterface metadata, DataItem dataItem, boolean visible)
    {
        m_metadata = metadata;
        m_dataItem = dataItem;
    }

    public int getCounter()
    {
        return m_counter;
    }

    public void setCounter(int counter)
    {
        m_counter = counter;
    }

    /** When set, setLabel(caption) names the variable "caption.[item label]" (with the counter from 2 on). */
    public void setSpecialLabel(boolean special)
    {
        m_specialLabel = special;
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
        if (label == null || !(m_specialLabel || (label.indexOf("].[") < 0 && isMeasure())))
            m_label = label;
        else if (!readsMeasureOfItsLabel(m_dataItem))
            m_label = label + ".[" + itemName() + "]";
        else if (m_specialLabel || isRenamedMeasure(m_dataItem))
            m_label = label + ".[" + escape(m_dataItem.getLabel()) + " " + m_counter + "]";
        else
            m_label = label + ".[" + escape(m_dataItem.getLabel()) + "]"; // the cube's measure itself, whatever the counter
    }

    /** The cube measure that the item reads, or null. */
    private static Measure cubeMeasure(DataItem item)
    {
        if (item == null)
            return null;
        ExpressionInterface expression = OLAPValues.base(item).getExpression();
        return expression instanceof Measure ? (Measure) expression : null;
    }

    private static boolean readsMeasureOfItsLabel(DataItem item)
    {
        Measure measure = cubeMeasure(item);
        try
        {
            return measure != null && item.getLabel() != null && item.getLabel().equalsIgnoreCase(measure.getMeasureName());
        }
        catch (MetadataException e)
        {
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
            return !item.getLabel().equals(cubeMeasure(item).getMeasureName()) || OLAPValues.hasFormatOfItsOwn(item);
        }
        catch (MetadataException e)
        {
            return false;
        }
    }

    /** Names the variable "caption.[name]". */
    public void setLabel(String caption, String name)
    {
        m_label = caption + ".[" + escape(name) + "]";
    }

    private String itemName()
    {
        String name = m_dataItem == null ? "Item" : escape(m_dataItem.getLabel());
        return m_counter > 1 ? name + " " + m_counter : name;
    }

    private static String escape(String name)
    {
        return name == null ? "" : name.replace("]", "]]");
    }

    public String getLabel()
    {
        return m_label;
    }

    public void setFormat(String format)
    {
        m_format = format;
    }

    public void setAggregateOn(boolean aggregate)
    {
        m_aggregateOn = aggregate;
    }

    public void setCoalesceEmpty(boolean coalesce)
    {
        m_coalesceEmpty = coalesce;
    }

    public void setMDXExpression(String expression)
    {
        m_mdxExpression = expression;
    }

    /**
     * The steps applied to the item's members when the expression is asked for. Steps given without
     * OLAP values get those of the item in the selection.
     */
    public void setSteps(StepManager steps, DataSelection selection) throws GenerationException
    {
        m_steps = steps;
        m_stepSelection = selection;
        if (steps != null && steps.getOLAPValue() == null)
            steps.setOLAPValue(new OLAPValues(m_metadata, Collections.singletonList(m_dataItem), selection));
    }

    /** The MDX of the definition (with the steps applied, when there are any). */
    public String getMDXExpression()
    {
        String expression = m_mdxExpression;
        if ((expression == null || expression.length() == 0) && m_dataItem != null)
        {
            // no expression set: the item's own members (or measure), before its steps
            try
            {
                expression = m_steps != null ? m_steps.getCoreExpression(m_dataItem, m_stepSelection)
                                             : BusinessQueryOLAPUtil.buildOLAPExpression(m_dataItem, m_metadata);
            }
            catch (GenerationException e)
            {
                com.ralnoro.iquery.util.Logger.error(e.getLocalizedMessage(), this, e);
            }
        }
        if (m_steps != null && expression != null)
        {
            try
            {
                expression = m_steps.generateMDX(m_stepSelection, expression);
            }
            catch (GenerationException e)
            {
                com.ralnoro.iquery.util.Logger.error(e.getLocalizedMessage(), this, e);
            }
        }
        if (m_coalesceEmpty && expression != null && isMeasure())
            expression = "COALESCEEMPTY(" + expression + ", 0)";
        return expression;
    }

    /** The expression used when the variable stands in a filter. */
    public String getMDXForFilter()
    {
        String expression = getMDXExpression();
        return m_aggregateOn && !isMeasure() ? "{" + expression + "}" : expression;
    }

    private boolean isMeasure()
    {
        if (m_label != null && m_label.toUpperCase().startsWith("[MEASURES]"))
            return true;
        try
        {
            return m_dataItem != null && StructureOfDataItem.STRUCTURE_MEASURE.equals(m_dataItem.getStructure());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The definition as it stands in the WITH clause. */
    public String getMDXPhrase()
    {
        String expression = getMDXExpression();
        if (expression == null)
            expression = "";
        String quoted = expression.replace("'", "''");
        StringBuilder sb = new StringBuilder(MDXGenerationUtil.NEWLINE).append("     ");
        if (isMeasure())
        {
            if (expression.equals(m_label))
                return ""; // the cube's measure itself: no member of its own name is needed
            sb.append("MEMBER ").append(m_label).append(" AS '").append(quoted).append("'");
            if (m_format != null && m_format.length() > 0)
                sb.append(", FORMAT_STRING='").append(m_format.replace("'", "''")).append("'");
        }
        else if (m_aggregateOn)
        {
            sb.append("MEMBER ").append(m_label).append(" AS 'AGGREGATE({").append(quoted).append("})'");
        }
        else
        {
            sb.append("SET ").append(m_label).append(" AS '").append(quoted).append("'");
        }
        return sb.append(' ').toString();
    }

    public String toString()
    {
        return "MDXVariable[" + m_label + " = " + m_mdxExpression + (m_aggregateOn ? ", aggregate" : "") + "]";
    }
}
