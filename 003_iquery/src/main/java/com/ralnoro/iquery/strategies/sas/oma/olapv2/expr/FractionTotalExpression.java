package com.ralnoro.iquery.strategies.sas.oma.olapv2.expr;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.storage.olap.MetadataInterface;

/**
 * A contribution percent (fraction of total) measure: its numerator divided by the numerator taken over
 * the whole row set, column set, or both (the fractional sets of the axes).
 */
public class FractionTotalExpression
{
    private final DataSelection m_model;
    private final OLAPValues m_values;
    private final MDXVariable m_variable;
    private final DataItem m_item;
    private final boolean m_noColumns;
    private final boolean m_noRows;
    private MetadataInterface m_metadata;
    private String m_rowSet = "";
    private String m_columnSet = "";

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

    /** The axis the total is taken over: ROW, COLUMN or ALL. */
    public String getaxisApplied()
    {
        Object type = null;
        try
        {
            type = ((FractionOfTotalExpression) m_item.getExpression()).getClass().getMethod("getTotalType", new Class[0])
                       .invoke(m_item.getExpression(), new Object[0]);
        }
        catch (Exception e)
        {
            // the expression has no total type: the grand total
        }
        String t = type == null ? "ALL" : type.toString().toUpperCase();
        if (t.indexOf("ROW") >= 0 && !m_noRows)
            return "ROW";
        if (t.indexOf("COL") >= 0 && !m_noColumns)
            return "COLUMN";
        return "ALL";
    }

    private String numerator() throws GenerationException
    {
        DataItem numerator = ((FractionOfTotalExpression) m_item.getExpression()).getNumerator();
        return MDXGenerationUtil.buildCoreExpression(numerator, m_values).trim();
    }

    /** The WITH member of the numerator when the numerator is not a query item. */
    public String getOrphanedNumerator()
    {
        return "";
    }

    public void setFractionalSet(String rowSet, String columnSet)
    {
        m_rowSet = rowSet == null ? "" : rowSet;
        m_columnSet = columnSet == null ? "" : columnSet;
    }

    public String getFractionalSet(Role role)
    {
        return role == Role.ROW ? m_rowSet : m_columnSet;
    }

    public String getSelectLabel(Role role)
    {
        return m_variable.getLabel();
    }

    /** The WITH member of the percent. */
    public String getFractionTotalExpression() throws GenerationException
    {
        String num = numerator();
        String axis = getaxisApplied();
        String total;
        if (axis.equals("ROW") && m_rowSet.length() > 0)
            total = "SUM({" + m_rowSet + "}, " + num + ")";
        else if (axis.equals("COLUMN") && m_columnSet.length() > 0)
            total = "SUM({" + m_columnSet + "}, " + num + ")";
        else
            total = "(" + num + ")";
        m_variable.setMDXExpression(num + " / " + total);
        return m_variable.getMDXPhrase();
    }
}
