package com.ralnoro.iquery.strategies.sas.oma.olapv2.expr;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.BusinessQueryTotal;
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.List;

/**
 * A contribution percent (fraction of total) measure: its numerator divided by the numerator summed
 * over the row set (column total), the column set (row total) or both (grand total). The sets summed
 * over are named in the WITH clause (getFractionalSet) and the axes then use those names
 * (getSelectLabel).
 */
public class FractionTotalExpression
{
    /** The total is taken along the rows: each cell over the total of its column. */
    public static final String ROW_AXIS = "ROW_AXIS";
    /** The total is taken along the columns: each cell over the total of its row. */
    public static final String COLUMN_AXIS = "COLUMN_AXIS";
    /** The total of the whole query. */
    public static final String GRAND_AXIS = "GRAND_AXIS";

    private final DataSelection m_model;
    private final OLAPValues m_values;
    private final MDXVariable m_variable;
    private final DataItem m_item;
    private final boolean m_noColumns;
    private final boolean m_noRows;
    private MetadataInterface m_metadata;
    private String m_rowSet = "";
    private String m_columnSet = "";
    private String m_orphanedNumeratorLabel;

    public FractionTotalExpression(DataSelection model, OLAPValues values, MDXVariable variable, DataItem item,
                                   boolean noColumns, boolean noRows)
    {
        m_model = model;
        m_values = values;
        m_variable = variable;
        m_item = item;
        m_noColumns = noColumns;
        m_noRows = noRows;
    }

    public void setMetadataI(MetadataInterface metadata)
    {
        m_metadata = metadata;
    }

    private FractionOfTotalExpression expression()
    {
        return (FractionOfTotalExpression) m_item.getExpression();
    }

    /** The axis the total is taken along: ROW_AXIS, COLUMN_AXIS or GRAND_AXIS. */
    public String getaxisApplied()
    {
        int type = expression().getDenominatorType();
        if ((type == FractionOfTotalExpression.DENOMINATOR_COLUMN_TOTAL
             || type == FractionOfTotalExpression.DENOMINATOR_COLUMN_SUBTOTAL) && !m_noRows)
            return ROW_AXIS;
        if ((type == FractionOfTotalExpression.DENOMINATOR_ROW_TOTAL
             || type == FractionOfTotalExpression.DENOMINATOR_ROW_SUBTOTAL) && !m_noColumns)
            return COLUMN_AXIS;
        // the grand total of a query with one axis only is the total along that axis
        if (m_noColumns && !m_noRows)
            return ROW_AXIS;
        if (m_noRows && !m_noColumns)
            return COLUMN_AXIS;
        return GRAND_AXIS;
    }

    private String numerator() throws GenerationException
    {
        if (m_orphanedNumeratorLabel != null)
            return m_orphanedNumeratorLabel;
        DataItem numerator = expression().getNumerator();
        if (numerator == null)
            throw new GenerationException("The percent of total " + m_item.getLabel() + " has no numerator.");
        return MDXGenerationUtil.buildCoreExpression(numerator, m_values).trim();
    }

    /**
     * The WITH member of the numerator when the numerator is a calculation that the query does not
     * show (so no other WITH member defines it); empty otherwise.
     */
    public String getOrphanedNumerator() throws GenerationException
    {
        DataItem numerator = expression().getNumerator();
        if (numerator == null || numerator.getExpression() instanceof Measure)
            return "";
        List items = m_model.getResultItems();
        if (items != null && items.contains(numerator))
            return "";
        String core = numerator();
        m_orphanedNumeratorLabel = "[Measures].[" + m_variable.getLabel().replaceAll("[\\[\\]]", "").replace("Measures.", "")
                                   + " numerator]";
        return "     MEMBER " + m_orphanedNumeratorLabel + " AS '" + core.replace("'", "''") + "'";
    }

    /** The axes' sets (rows, then columns) that the totals are taken over. */
    public void setFractionalSet(String rowSet, String columnSet)
    {
        m_rowSet = rowSet == null ? "" : rowSet.trim();
        m_columnSet = columnSet == null ? "" : columnSet.trim();
    }

    private String setName(Role role)
    {
        String base = m_variable.getLabel() == null ? m_item.getLabel() : m_variable.getLabel();
        base = base.replaceAll("[\\[\\]]", "").replace("Measures.", "");
        return "[" + base + (role == Role.ROW ? " rows]" : " columns]");
    }

    private String set(Role role)
    {
        return role == Role.ROW ? m_rowSet : m_columnSet;
    }

    /** The WITH definition of the named set of the axis, or empty when the axis has no set. */
    public String getFractionalSet(Role role)
    {
        String set = set(role);
        if (set.length() == 0)
            return "";
        return "     SET " + setName(role) + " AS '" + set.replace("'", "''") + "'";
    }

    /** What the axis shows instead of its set: the set's name (or the set when there is none). */
    public String getSelectLabel(Role role)
    {
        return set(role).length() == 0 ? set(role) : "{" + setName(role) + "}";
    }

    /**
     * The total of the value over the axis' set. When the axis shows totals they are in the set too, so the
     * total is the axis' grand total: the value at the All members of its hierarchies.
     */
    private String sum(Role role, String value)
    {
        String all = new BusinessQueryTotal(m_model, role).getGrandTotalTuple();
        return "SUM(" + (all == null ? setName(role) : "{" + all + "}") + ", " + value + ")";
    }

    /** The WITH member of the percent. */
    public String getFractionTotalExpression() throws GenerationException
    {
        String num = numerator();
        String axis = getaxisApplied();
        String total;
        if (axis.equals(ROW_AXIS))
            total = sum(Role.ROW, num);
        else if (axis.equals(COLUMN_AXIS))
            total = sum(Role.COLUMN, num);
        else if (m_rowSet.length() > 0 && m_columnSet.length() > 0)
            total = sum(Role.ROW, sum(Role.COLUMN, num));
        else if (m_rowSet.length() > 0)
            total = sum(Role.ROW, num);
        else if (m_columnSet.length() > 0)
            total = sum(Role.COLUMN, num);
        else
            total = "(" + num + ")";
        m_variable.setMDXExpression("(" + num + ") / " + total);
        return m_variable.getMDXPhrase();
    }
}
