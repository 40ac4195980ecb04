package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The totals of an axis: adds the parents (subtotals) of the axis' members, the grand total (the All
 * member of the axis' first hierarchy), or visual totals.
 */
public class BusinessQueryTotal
{
    private final DataSelection _model;
    private final Role _role;
    private boolean _noTotalWithRelativeContribution;

    public BusinessQueryTotal(DataSelection model, Role role)
    {
        _model = model;
        _role = role;
    }

    public void setIsNoTotalWithRelativeContribution(boolean flag)
    {
        _noTotalWithRelativeContribution = flag;
    }

    private String totalType()
    {
        try
        {
            String t = _model.getTotalType(_role);
            return t == null ? "TOTAL_NONE" : t;
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            return "TOTAL_NONE";
        }
    }

    /** The unique names of the hierarchies on the axis, in order. */
    private List hierarchies()
    {
        List out = new ArrayList();
        try
        {
            for (Iterator it = _model.getResultItems(_role).iterator(); it.hasNext();)
            {
                ExpressionInterface e = ((DataItem) it.next()).getExpression();
                if (e instanceof Hierarchy)
                    out.add(((Hierarchy) e).getUniqueName());
                if (e instanceof Level)
                {
                    String u = ((Level) e).getLevelUniqueName();
                    out.add(u.substring(0, u.lastIndexOf(".[")));
                }
            }
        }
        catch (Exception e)
        {
            // no hierarchy on the axis
            Logger.error(e.getLocalizedMessage(), this, e);
        }
        return out;
    }

    /** The unique name of the first hierarchy on the axis, or null. */
    private String hierarchy()
    {
        List h = hierarchies();
        return h.isEmpty() ? null : (String) h.get(0);
    }

    /**
     * The tuple of the All members of the hierarchies on the axis, where the axis' grand total is read,
     * when the axis shows totals; null when it does not.
     */
    public String getGrandTotalTuple()
    {
        List h = hierarchies();
        if (h.isEmpty() || "TOTAL_NONE".equals(totalType()))
            return null;
        StringBuilder tuple = new StringBuilder();
        for (int i = 0; i < h.size(); i++)
            tuple.append(i == 0 ? "(" : ", ").append(allMember((String) h.get(i)));
        return tuple.append(")").toString();
    }

    /**
     * The set with the parents of its members (the subtotals), in hierarchical order. The All member is
     * not among them: the grand total is added once, by generateFinalTotal.
     */
    public String generateAddParents(String set, boolean withAll)
    {
        String h = hierarchy();
        if (h == null || _noTotalWithRelativeContribution || "TOTAL_NONE".equals(totalType()))
            return set;
        String parents = "EXCEPT(GENERATE({" + set + "}, {" + h + ".CURRENTMEMBER.PARENT}), {" + allMember(h) + "})";
        return "HIERARCHIZE(UNION({" + set + "}, " + parents + "))";
    }

    private static String allMember(String h)
    {
        String name = h.startsWith("[") ? h.substring(1, h.indexOf(']')) : h;
        return h + ".[All " + name + "]";
    }

    /** The set followed by the grand total of the axis when the axis has totals. */
    public String generateFinalTotal(String set)
    {
        String h = hierarchy();
        if (h == null || _noTotalWithRelativeContribution || "TOTAL_NONE".equals(totalType()))
            return set;
        return "{" + set + ", " + allMember(h) + "}";
    }

    /** The set whose totals show only what the set holds. */
    public String generateVisualTotalOnly(String set)
    {
        return "VISUALTOTALS(" + set + ")";
    }
}
