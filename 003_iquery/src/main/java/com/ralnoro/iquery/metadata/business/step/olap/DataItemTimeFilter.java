package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps n periods of a time data item at a level, searching FORWARD or BACKWARD from a date
 * member (or from the first or last period when there is none).
 */
public class DataItemTimeFilter extends BaseFilter
{
    public static final String FORWARD = "FORWARD";

    public static final String BACKWARD = "BACKWARD";

    private int m_periods = 1;

    private String m_searchDirection = BACKWARD;

    private String m_levelName;

    private String m_dateMember;

    public DataItemTimeFilter()
    {
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_levelName == null)
            reasons.add(new Reason(this, 2, 124, "DataItemTimeFilter.NoLevel.txt", new String[0]));
    }

    protected String getDefinitionElementName()
    {
        return "DataItemTimeFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "periods", m_periods);
        setAttr(thisElement, "searchDirection", m_searchDirection);
        setAttr(thisElement, "levelName", m_levelName);
        setAttr(thisElement, "dateMember", m_dateMember);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_periods = attrsProvider.consumeIntAttr("periods", 1);
        m_searchDirection = FORWARD.equals(attrsProvider.consumeAttr("searchDirection")) ? FORWARD : BACKWARD;
        m_levelName = attrsProvider.consumeAttr("levelName");
        m_dateMember = attrsProvider.consumeAttr("dateMember");
    }

    public String toString()
    {
        return m_periods + " " + m_levelName + " " + m_searchDirection + (m_dateMember == null ? "" : " from " + m_dateMember);
    }
}
