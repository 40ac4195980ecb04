package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.dataretrieval.convenience.ByGroupCreator;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterFirstLastPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNParallelPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeRangeFilterExpression;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.MemberFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeFirstLastPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeNParallelPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeNPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeRangeFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parent filters of an information map applied on an OLAP server session: their text, the labels
 * of the filters that take prompt values, the OLAP values they were made with, and the members their
 * member and time filters keep, to which a query's cube is restricted.
 */
public class PreFilterDLLGeneration
{
    /**
     * Only this object's constructor sets the values, and getOLAPValues returns them as they were
     * given.
     */
    private final OLAPValues _values;
    private final StringBuilder _clause = new StringBuilder();
    private final List _prompts = new ArrayList();
    private final List _sets = new ArrayList();
    private String _cubeName;

    public PreFilterDLLGeneration(DataSelection model, OLAPValues values)
    {
        _values = values;
        try
        {
            _cubeName = OLAPConnectionInfoUtil.getCubeName(model);
            for (Iterator it = model.getEffectiveFilters().iterator(); it.hasNext();)
            {
                FilterItem filter = (FilterItem) it.next();
                // Filters join with " AND " in the order getEffectiveFilters gives; the first gets
                // no separator.
                if (_clause.length() > 0)
                    _clause.append(" AND ");
                _clause.append(filter.getExpression());
                // A filter counts as prompted when its expression names any Prompt resource,
                // whatever its position.
                if (!filter.getExpression().getResources(Prompt.class, 65535).isEmpty())
                    _prompts.add(filter.getLabel());
                // A null set (by group filter or other filter type) adds no axis to the subcube in
                // applyTo.
                String set = memberSet(model, filter);
                if (set != null)
                    _sets.add(set);
            }
        }
        catch (Exception e)
        {
            // Any failure ends construction, so no half-built prefilter is ever returned.
            com.ralnoro.iquery.util.Logger.debug(e.getLocalizedMessage(), this);
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    /** The MDX set of the members a member or time filter keeps; null for other filters and by group filters (the MDX applies those). */
    private static String memberSet(DataSelection model, FilterItem filter) throws Exception
    {
        ExpressionInterface e = filter.getExpression();
        if (MDXGenerationUtil.isOldByGroupExpression(e, model, filter.getID(), filter) || ByGroupCreator.isByGroupFilter(model, filter))
            return null;
        if (e instanceof MemberFilterExpression)
            return MemberFilter.getMDXExpression(model, ((MemberFilterExpression) e).getMemberLevelRoot() + ".MEMBERS",
                (DataItemMemberFilter) MDXGenerationUtil.generateStepsForFilterExpression(e));
        if (e instanceof TimeRangeFilterExpression)
            return "{" + TimeRangeFilter.getMDXExpression((TimeRangeFilterExpression) e, null) + "}";
        if (e instanceof TimeFilterFirstLastPeriodsExpression)
            return "{" + TimeFirstLastPeriodsFilter.getMDXExpression((TimeFilterFirstLastPeriodsExpression) e, null) + "}";
        if (e instanceof TimeFilterNParallelPeriodsExpression)
            return "{" + TimeNParallelPeriodsFilter.getMDXExpression((TimeFilterNParallelPeriodsExpression) e, null) + "}";
        if (e instanceof TimeFilterNPeriodsExpression)
            return "{" + TimeNPeriodsFilter.getMDXExpression((TimeFilterNPeriodsExpression) e, null) + "}";
        return null;
    }

    public OLAPValues getOLAPValues()
    {
        return _values;
    }

    public String getPreFilterClause()
    {
        return _clause.toString();
    }

    /** The labels of the items whose filters take prompt values. */
    public List getPromptList()
    {
        // A copy, so callers cannot change the labels this object holds.
        return new ArrayList(_prompts);
    }

    /**
     * The query run under the filters: its cube restricted to the members the member and time filters keep
     * (FROM (SELECT set ON 0, ... FROM [cube])), as the filter state of a server session restricts it.
     */
    public String applyTo(String mdx)
    {
        String from = "FROM [" + _cubeName + "]";
        // The last match is found regardless of case, so the FROM of the cube at the end of the
        // query is the one replaced.
        int at = mdx.toUpperCase().lastIndexOf(from.toUpperCase());
        // With no member sets, or no FROM of this cube in the text, the query is returned
        // unchanged.
        if (_sets.isEmpty() || at < 0)
            return mdx;
        StringBuilder subcube = new StringBuilder("FROM (SELECT ");
        for (int i = 0; i < _sets.size(); i++)
            subcube.append(i == 0 ? "" : ", ").append(_sets.get(i)).append(" ON ").append(i);
        subcube.append(' ').append(from).append(')');
        // E.g. "SELECT ... FROM [Sales]" becomes "SELECT ... FROM (SELECT {set} ON 0 FROM
        // [Sales])"; text after the FROM is kept.
        return mdx.substring(0, at) + subcube + mdx.substring(at + from.length());
    }
}
