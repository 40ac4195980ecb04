package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies the steps of a data item, of an axis (role) or of a compound step to an MDX set, one after the
 * other (AND) or each to the whole set, joined (OR): member filters, data based filters (FILTER), rank
 * filters (TOP/BOTTOM COUNT, PERCENT, SUM) and navigation (drills).
 */
public class StepManager
{
    private final List _steps = new ArrayList();
    private final DataItem _item;
    private final boolean _and;
    private final boolean _negated;
    private OLAPValues _values;
    private Map _bottomExcludeMissing = new HashMap();
    private boolean _memberFilterOn;
    private boolean _multiSortWithQueryFilter;

    public StepManager(DataItem item)
    {
        this(item, -999);
    }

    /** The steps of the item up to the one of the number (-999 for all). */
    public StepManager(DataItem item, int upToStep)
    {
        _item = item;
        List steps = item.hasSteps() ? item.getSteps() : new ArrayList();
        int end = upToStep < 0 ? steps.size() : Math.min(upToStep, steps.size());
        _steps.addAll(steps.subList(0, end));
        _and = true;
        _negated = false;
    }

    public StepManager(DataSelection model, Role role)
    {
        _item = null;
        List steps = model.getSteps(role);
        if (steps != null)
            _steps.addAll(steps);
        _and = true;
        _negated = false;
        // a rank reorders the axis: the axis sort has to be applied again after it
        for (int i = 0; i < _steps.size(); i++)
            if (_steps.get(i) instanceof DataItemRankFilter)
                _multiSortWithQueryFilter = true;
    }

    public StepManager(CompoundStep step)
    {
        _item = null;
        List steps = step.getSteps();
        if (steps != null)
            _steps.addAll(steps);
        _and = !CompoundStep.OR.equalsIgnoreCase(step.getConditionType());
        _negated = step.isNegated();
    }

    public void setOLAPValue(OLAPValues values)
    {
        _values = values;
    }

    public OLAPValues getOLAPValue()
    {
        return _values;
    }

    /** The MDX variables made for the qualifying measures of bottom rank steps, by label. */
    public void setBottomExcludeMissingMeasures(Map variables)
    {
        _bottomExcludeMissing = variables == null ? new HashMap() : variables;
    }

    public boolean isMemberFilterOn()
    {
        return _memberFilterOn;
    }

    public boolean isMultiSortWithQueryFilter()
    {
        return _multiSortWithQueryFilter;
    }

    /** The core MDX of the item (its members), for steps applied to an item without an expression. */
    public String getCoreExpression(DataItem item, DataSelection model) throws GenerationException
    {
        return MDXGenerationUtil.buildMembersDefinition(item, _values, model);
    }

    /** The set after the steps. */
    public String generateMDX(DataSelection model, String core) throws GenerationException
    {
        String set = core;
        List alternatives = new ArrayList();
        for (int i = 0; i < _steps.size(); i++)
        {
            String applied = apply(model, (StepInterface) _steps.get(i), _and ? set : core);
            if (_and)
                set = applied;
            else
                alternatives.add(applied);
        }
        if (!_and && !alternatives.isEmpty())
            set = "UNION(" + join(alternatives) + ")";
        if (_negated)
            set = "EXCEPT({" + core + "}, {" + set + "})";
        return set;
    }

    private String apply(DataSelection model, StepInterface step, String set) throws GenerationException
    {
        if (step instanceof DataItemMemberFilter)
        {
            _memberFilterOn = true;
            return MemberFilter.getMDXExpression(model, set, (DataItemMemberFilter) step);
        }
        if (step instanceof DataItemDataBasedFilter)
            return DataBasedFilter.getMDXExpression(model, "FILTER({" + set + "}, ", (DataItemDataBasedFilter) step, _values) + ")";
        if (step instanceof DataItemRankFilter)
            return rank(set, (DataItemRankFilter) step);
        if (step instanceof DataItemNavigationFilter)
            return navigate(set, (DataItemNavigationFilter) step);
        if (step instanceof CompoundStep)
        {
            StepManager inner = new StepManager((CompoundStep) step);
            inner.setOLAPValue(_values);
            String result = inner.generateMDX(model, set);
            _memberFilterOn |= inner.isMemberFilterOn();
            return result;
        }
        return set;
    }

    /** The set after a drill: down to a member's children, up to a member's level, to a level, an expand, or the member. */
    private static String navigate(String set, DataItemNavigationFilter nav)
    {
        String name = nav.getNavigationName();
        if (name == null || name.length() == 0)
            return set;
        switch (nav.getNavigationFilterType())
        {
            case DataItemNavigationFilter.TYPE_DRILL_DOWN:
                return "{" + name + ".CHILDREN}";
            case DataItemNavigationFilter.TYPE_DRILL_UP:
                return "{" + name + ".LEVEL.MEMBERS}";
            case DataItemNavigationFilter.TYPE_DRILL_TO_LEVEL:
                return "{" + name + ".MEMBERS}";
            case DataItemNavigationFilter.TYPE_EXPAND:
                // the member stays, its children come after it
                return "HIERARCHIZE({" + set + ", " + name + ".CHILDREN})";
            default:
                return "{" + name + "}";
        }
    }

    /**
     * TOPCOUNT, TOPPERCENT or TOPSUM (BOTTOM... for a bottom rank) of the set by the rank's first
     * qualifier (the MDX variable made for it when the query excludes empty data).
     */
    private String rank(String set, DataItemRankFilter step) throws GenerationException
    {
        List qualifiers = step.getRankQualifiers();
        String measure = "";
        if (qualifiers != null && !qualifiers.isEmpty() && qualifiers.get(0) instanceof DataItem)
        {
            DataItem q = (DataItem) qualifiers.get(0);
            MDXVariable bottom = (MDXVariable) _bottomExcludeMissing.get(q.getLabel());
            measure = bottom != null ? bottom.getLabel() : MDXGenerationUtil.buildCoreExpression(q, _values).trim();
        }
        boolean bottom = DataItemRankFilter.BOTTOM.equalsIgnoreCase(step.getRankOrder());
        String type = step.getRankType();
        String kind = DataItemRankFilter.PERCENT.equalsIgnoreCase(type) ? "PERCENT"
                      : DataItemRankFilter.SUM.equalsIgnoreCase(type) ? "SUM" : "COUNT";
        double value = step.getRankValue();
        String n = kind.equals("COUNT") || value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        return (bottom ? "BOTTOM" : "TOP") + kind + "({" + set + "}, " + n + (measure.length() > 0 ? ", " + measure : "") + ")";
    }

    static String join(List values)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
