package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the top or bottom members of a data item by the values of the rank qualifiers (a
 * measure, members): a count of members, a percent, or the members making up a sum.
 */
public class DataItemRankFilter extends BaseFilter
{
    public static final String TOP = "Top";

    public static final String BOTTOM = "Bottom";

    public static final String COUNT = "Count";

    public static final String PERCENT = "Percent";

    public static final String SUM = "Sum";

    private String m_rankOrder = TOP;

    private String m_rankType = COUNT;

    private double m_rankValue = 10;

    private List m_rankQualifiers = new ArrayList();

    public DataItemRankFilter()
    {
    }

    public DataItemRankFilter(String rankOrder, String rankType, double rankValue, List rankQualifiers)
    {
        m_rankOrder = rankOrder;
        m_rankType = rankType;
        m_rankValue = rankValue;
        setRankQualifiers(rankQualifiers);
    }

    /** Top or Bottom. */
    public String getRankOrder()
    {
        return m_rankOrder;
    }

    /** Count, Percent or Sum. */
    public String getRankType()
    {
        return m_rankType;
    }

    /** The number of members, the percent, or the sum. */
    public double getRankValue()
    {
        return m_rankValue;
    }

    /** The data items whose values rank the members (a measure first). */
    public List getRankQualifiers()
    {
        return new ArrayList(m_rankQualifiers);
    }

    public void setRankQualifiers(List qualifiers)
    {
        m_rankQualifiers = listeningCopy(m_rankQualifiers, qualifiers);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(m_rankQualifiers);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_rankQualifiers.isEmpty())
            reasons.add(new Reason(this, 2, 122, "DataItemRankFilter.NoQualifier.txt", new String[0]));
        if (m_rankValue < 0 || (PERCENT.equals(m_rankType) && m_rankValue > 100))
            reasons.add(new Reason(this, 2, 123, "DataItemRankFilter.BadValue.fmt.txt", new Object[] { Double.valueOf(m_rankValue) }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(m_rankQualifiers, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemRankFilter clone = (DataItemRankFilter) super.clone();
        clone.m_rankQualifiers = new ArrayList(m_rankQualifiers);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItemRankFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "rankOrder", m_rankOrder);
        setAttr(thisElement, "rankType", m_rankType);
        setAttr(thisElement, "rankValue", Double.toString(m_rankValue));
        writeRelatedObjects(m_rankQualifiers, thisElement, writingContext, "RankQualifiers");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String order = attrsProvider.consumeAttr("rankOrder");
        String type = attrsProvider.consumeAttr("rankType");
        m_rankOrder = BOTTOM.equals(order) ? BOTTOM : TOP;
        m_rankType = PERCENT.equals(type) ? PERCENT : SUM.equals(type) ? SUM : COUNT;
        m_rankValue = attrsProvider.consumeDoubleAttr("rankValue", 10);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_rankQualifiers = riHolder.consumeObjects("RankQualifiers");
    }

    public String toString()
    {
        return m_rankOrder + " " + m_rankValue + " " + m_rankType + " by " + m_rankQualifiers;
    }
}
