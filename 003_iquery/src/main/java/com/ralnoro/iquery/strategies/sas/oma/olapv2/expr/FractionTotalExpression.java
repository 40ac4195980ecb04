package com.ralnoro.iquery.strategies.sas.oma.olapv2.expr;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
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

    private final DataSelection _model;
    private final OLAPValues _values;
    private final MDXVariable _variable;
    private final DataItem _item;
    private final boolean _noColumns;
    private final boolean _noRows;
    private MetadataInterface _metadata;
    private String _rowSet = "";
    private String _columnSet = "";
    private String _orphanedNumeratorLabel;

    public FractionTotalExpression(DataSelection model, OLAPValues values, MDXVariable variable, DataItem item,
                                   boolean noColumns, boolean noRows)
    {
        _model = model;
        _values = values;
        _variable = variable;
        _item = item;
        _noColumns = noColumns;
        _noRows = noRows;
    }

    public void setMetadataI(MetadataInterface metadata)
    {
        _metadata = metadata;
    }

    private FractionOfTotalExpression expression()
    {
        return (FractionOfTotalExpression) _item.getExpression();
    }

    /** The axis the total is taken along: ROW_AXIS, COLUMN_AXIS or GRAND_AXIS. */
    public String getaxisApplied()
    {
        // A column total is taken along the rows and a row total along the columns, unless that
        // axis is empty; then the one-axis and grand rules below apply.
        int type = expression().getDenominatorType();
        if ((type == FractionOfTotalExpression.DENOMINATOR_COLUMN_TOTAL
             || type == FractionOfTotalExpression.DENOMINATOR_COLUMN_SUBTOTAL) && !_noRows)
            return ROW_AXIS;
        if ((type == FractionOfTotalExpression.DENOMINATOR_ROW_TOTAL
             || type == FractionOfTotalExpression.DENOMINATOR_ROW_SUBTOTAL) && !_noColumns)
            return COLUMN_AXIS;
        // the grand total of a query with one axis only is the total along that axis
        if (_noColumns && !_noRows)
            return ROW_AXIS;
        if (_noRows && !_noColumns)
            return COLUMN_AXIS;
        return GRAND_AXIS;
    }

    private String numerator() throws GenerationException
    {
        // Once getOrphanedNumerator has named a WITH member, the percent refers to that member
        // instead of repeating the expression.
        if (_orphanedNumeratorLabel != null)
            return _orphanedNumeratorLabel;
        DataItem numerator = expression().getNumerator();
        if (numerator == null)
            throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("FractionTotalExpression.NoNumerator.fmt.txt", new Object[] { _item.getLabel() }));
        return MDXGenerationUtil.buildCoreExpression(numerator, _values).trim();
    }

    /**
     * The WITH member of the numerator when the numerator is a calculation that the query does not
     * show (so no other WITH member defines it); empty otherwise.
     */
    public String getOrphanedNumerator() throws GenerationException
    {
        DataItem numerator = expression().getNumerator();
        // A missing numerator or a plain measure needs no WITH member of its own.
        if (numerator == null || numerator.getExpression() instanceof Measure)
            return "";
        List items = _model.getResultItems();
        // A shown numerator already has its own WITH member.
        if (items != null && items.contains(numerator))
            return "";
        // Must run before the label is set below, so it returns the core expression and not the
        // label.
        String core = numerator();
        // Brackets and "Measures." are stripped so the label fits one bracket pair:
        // "[Measures].[Pct]" gives "[Measures].[Pct numerator]".
        _orphanedNumeratorLabel = "[Measures].[" + (_variable.getLabel() == null ? _item.getLabel() : _variable.getLabel()).replaceAll("[\\[\\]]", "").replace("Measures.", "")
                                   + " numerator]";
        // Quotes are doubled because the expression sits inside single quotes.
        return "     MEMBER " + _orphanedNumeratorLabel + " AS '" + core.replace("'", "''") + "'";
    }

    /** The axes' sets (rows, then columns) that the totals are taken over. */
    public void setFractionalSet(String rowSet, String columnSet)
    {
        // Null becomes empty, which the methods below read as "the axis has no set".
        _rowSet = rowSet == null ? "" : rowSet.trim();
        _columnSet = columnSet == null ? "" : columnSet.trim();
    }

    private String setName(Role role)
    {
        String base = _variable.getLabel() == null ? _item.getLabel() : _variable.getLabel();
        base = base.replaceAll("[\\[\\]]", "").replace("Measures.", "");
        // E.g. label "Pct" gives "[Pct rows]" or "[Pct columns]".
        return "[" + base + (role == Role.ROW ? " rows]" : " columns]");
    }

    private String set(Role role)
    {
        return role == Role.ROW ? _rowSet : _columnSet;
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
        // An axis with no set shows the empty string.
        return set(role).length() == 0 ? set(role) : "{" + setName(role) + "}";
    }

    /**
     * The total of the value over the axis' set. When the axis shows totals they are in the set too, so the
     * total is the axis' grand total: the value at the All members of its hierarchies.
     */
    private String sum(Role role, String value)
    {
        String all = new BusinessQueryTotal(_model, role).getGrandTotalTuple();
        // Without a grand total tuple the sum runs over the named set, which must then be defined
        // in the WITH clause.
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
        else if (_rowSet.length() > 0 && _columnSet.length() > 0)
            total = sum(Role.ROW, sum(Role.COLUMN, num));
        else if (_rowSet.length() > 0)
            total = sum(Role.ROW, num);
        else if (_columnSet.length() > 0)
            total = sum(Role.COLUMN, num);
        else
            total = "(" + num + ")";
        // The expression is stored on the variable before its phrase is read, since the phrase is
        // built from it.
        _variable.setMDXExpression("(" + num + ") / " + total);
        return _variable.getMDXPhrase();
    }
}
