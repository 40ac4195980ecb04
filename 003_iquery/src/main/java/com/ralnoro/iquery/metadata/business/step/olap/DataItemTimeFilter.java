/*
 * Holds a time filter's settings: the number of periods, the search direction, the level name and
 * the date member. They exist only as attributes, read in consumeAttributes, written in
 * writeDefinition under the same names and printed by toString. The class has no setters for them,
 * so a new filter keeps 1 period, BACKWARD and no level, and stays unusable until a definition
 * with a level is read.
 */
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

    private int _periods = 1;

    private String _searchDirection = BACKWARD;

    private String _levelName;

    private String _dateMember;

    public DataItemTimeFilter()
    {
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Reason 124 when there is no level; the date member may stay null.
        if (_levelName == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 124, "DataItemTimeFilter.NoLevel.txt", new String[0]));
    }

    protected String getDefinitionElementName()
    {
        return "DataItemTimeFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "periods", _periods);
        setAttr(thisElement, "searchDirection", _searchDirection);
        setAttr(thisElement, "levelName", _levelName);
        setAttr(thisElement, "dateMember", _dateMember);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _periods = attrsProvider.consumeIntAttr("periods", 1);
        // Only the exact text "FORWARD" searches forward; a missing or any other value gives
        // BACKWARD.
        _searchDirection = FORWARD.equals(attrsProvider.consumeAttr("searchDirection")) ? FORWARD : BACKWARD;
        _levelName = attrsProvider.consumeAttr("levelName");
        _dateMember = attrsProvider.consumeAttr("dateMember");
    }

    public String toString()
    {
        // Example: 3 periods at level Month, backward, with no date member gives "3 Month
        // BACKWARD"; a date member adds " from " and its name.
        return _periods + " " + _levelName + " " + _searchDirection + (_dateMember == null ? "" : " from " + _dateMember);
    }
}
