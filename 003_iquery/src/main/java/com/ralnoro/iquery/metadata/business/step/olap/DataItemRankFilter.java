/*
 * Ranks the members of a data item by the values of its rank qualifiers. The rank order is Top or
 * Bottom, the rank type is Count, Percent or Sum, and a rank value goes with the type. The setters
 * check order and type strictly against the constants, while consumeAttributes reads them
 * leniently. The qualifiers are the referenced data handed to accumulation, replacement and
 * cloning, and they are written as the "RankQualifiers" relation. A new filter ranks the top 10 by
 * count but has no qualifiers, so it is unusable until some are set.
 */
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

    private String _rankOrder = TOP;

    private String _rankType = COUNT;

    /**
     * Read according to the rank type: a member count, a percent from 0 to 100, or a sum.
     */
    private double _rankValue = 10;

    private List _rankQualifiers = new ArrayList();

    public DataItemRankFilter()
    {
    }

    public DataItemRankFilter(String rankOrder, String rankType, double rankValue, List rankQualifiers)
    {
        _rankOrder = rankOrder;
        _rankType = rankType;
        _rankValue = rankValue;
        // Goes through setRankQualifiers, so the given list is passed to listeningCopy and a
        // change event fires, just as for a later call.
        setRankQualifiers(rankQualifiers);
    }

    /** Top or Bottom. */
    public String getRankOrder()
    {
        return _rankOrder;
    }

    public void setRankOrder(String order)
    {
        // The match is exact and case-sensitive: "top" or null throws IllegalArgumentException.
        if (!TOP.equals(order) && !BOTTOM.equals(order))
            throw new IllegalArgumentException(String.valueOf(order));
        _rankOrder = order;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** Count, Percent or Sum. */
    public String getRankType()
    {
        return _rankType;
    }

    public void setRankType(String type)
    {
        // Uses the same exact match as setRankOrder, so "count" or null throws.
        if (!COUNT.equals(type) && !PERCENT.equals(type) && !SUM.equals(type))
            throw new IllegalArgumentException(String.valueOf(type));
        _rankType = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The number of members, the percent, or the sum. */
    public double getRankValue()
    {
        return _rankValue;
    }

    /** The data items whose values rank the members (a measure first). */
    public List getRankQualifiers()
    {
        // Returns a copy; editing it does not change the ranking.
        return new ArrayList(_rankQualifiers);
    }

    public void setRankQualifiers(List qualifiers)
    {
        // The current list is passed to listeningCopy together with the new one, and the result
        // replaces the field.
        _rankQualifiers = listeningCopy(_rankQualifiers, qualifiers);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_rankQualifiers);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_rankQualifiers.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 122, "DataItemRankFilter.NoQualifier.txt", new String[0]));
        // Only negative values and, for Percent, values above 100 are flagged (reason 123).
        // Percent 150 or Count -1 is unusable, Count 500 is not, and Sum accepts any value from 0
        // up.
        if (_rankValue < 0 || (PERCENT.equals(_rankType) && _rankValue > 100))
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 123, "DataItemRankFilter.BadValue.fmt.txt", new Object[] { Double.valueOf(_rankValue) }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_rankQualifiers, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemRankFilter clone = (DataItemRankFilter) super.clone();
        // The clone gets its own list holding the same qualifier objects. Adding to one filter's
        // list does not affect the other, but the qualifier items themselves are shared.
        clone._rankQualifiers = new ArrayList(_rankQualifiers);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItemRankFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "rankOrder", _rankOrder);
        setAttr(thisElement, "rankType", _rankType);
        // Double.toString writes 10 as "10.0"; consumeAttributes reads the text back with
        // consumeDoubleAttr.
        setAttr(thisElement, "rankValue", Double.toString(_rankValue));
        writeRelatedObjects(_rankQualifiers, thisElement, writingContext, "RankQualifiers");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String order = attrsProvider.consumeAttr("rankOrder");
        String type = attrsProvider.consumeAttr("rankType");
        // Only the exact constant texts are recognized; a missing attribute or any other text,
        // lower-case "bottom" or "percent" included, falls back to Top and Count.
        _rankOrder = BOTTOM.equals(order) ? BOTTOM : TOP;
        _rankType = PERCENT.equals(type) ? PERCENT : SUM.equals(type) ? SUM : COUNT;
        _rankValue = attrsProvider.consumeDoubleAttr("rankValue", 10);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _rankQualifiers = riHolder.consumeObjects("RankQualifiers");
    }

    public String toString()
    {
        // Example: the defaults with one qualifier that prints as Sales give "Top 10.0 Count by
        // [Sales]".
        return _rankOrder + " " + _rankValue + " " + _rankType + " by " + _rankQualifiers;
    }
}
