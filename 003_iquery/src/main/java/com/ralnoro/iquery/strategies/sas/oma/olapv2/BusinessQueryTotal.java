package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;

import java.util.Iterator;

/**
 * The totals of an axis: adds the parents (subtotals) of the axis' members, the grand total (the All
 * member of the axis' first hierarchy), or visual totals.
 */
public class BusinessQueryTotal
{
    private final DataSelection m_model;
    private final Role m_role;
    private boolean m_noTotalWithRelativeContribution;

    public BusinessQueryTotal(DataSelection model, Role role)
    {
        m_model = model;
        m_role = role;
    }

    public void setIsNoTotalWithRelativeContribution(boolean flag)
    {
        m_noTotalWithRelativeContribution = flag;
    }

    private String totalType()
    {
        try
        {
            String t = m_model.getTotalType(m_role);
            return t == null ? "TOTAL_NONE" : t;
        }
        catch (Exception e)
        {
            return "TOTAL_NONE";
        }
    }

    /** The unique name of the first hierarchy on the axis, or null. */
    private String hierarchy()
    {
        try
        {
            for (Iterator it = m_model.getResultItems(m_role).iterator(); it.hasNext();)
            {
                ExpressionInterface e = ((DataItem) it.next()).getExpression();
                if (e instanceof Hierarchy)
                    return ((Hierarchy) e).getUniqueName();
                if (e instanceof Level)
                {
                    String u = ((Level) e).getLevelUniqueName();
                    return u.substring(0, u.lastIndexOf(".["));
                }
            }
        }
        catch (Exception e)
        {
            // no hierarchy on the axis
        }
        return null;
    }

    /** The set with the parents of its members (the subtotals), in hierarchical order. */
    public String generateAddParents(String set, boolean withAll)
    {
        String h = hierarchy();
        if (h == null || m_noTotalWithRelativeContribution || "TOTAL_NONE".equals(totalType()))
            return set;
        String parents = "GENERATE({" + set + "}, {" + h + ".CURRENTMEMBER.PARENT})";
        if (!withAll)
            parents = "EXCEPT(" + parents + ", {" + allMember(h) + "})";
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
        if (h == null || m_noTotalWithRelativeContribution || "TOTAL_NONE".equals(totalType()))
            return set;
        return "{" + set + ", " + allMember(h) + "}";
    }

    /** The set whose totals show only what the set holds. */
    public String generateVisualTotalOnly(String set)
    {
        return "VISUALTOTALS(" + set + ")";
    }
}
