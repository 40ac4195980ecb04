package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A navigation on a data item (drill down to the children of a member, drill up, expand):
 * the kind of navigation (the TYPE_ constants) and the member (its unique name).
 */
public class DataItemNavigationFilter extends BaseFilter
{
    public static final int TYPE_DRILL_DOWN = 1;

    public static final int TYPE_DRILL_UP = 2;

    public static final int TYPE_DRILL_TO_LEVEL = 3;

    /** Shows a member and its children (the member stays). */
    public static final int TYPE_EXPAND = 4;

    private int _navigationFilterType = TYPE_DRILL_DOWN;

    private String _navigationName;

    public DataItemNavigationFilter()
    {
    }

    /**
     * The navigation type and name are stored without checks. The action type goes through the
     * base class's setter.
     */
    public DataItemNavigationFilter(int navigationFilterType, String navigationName, int actionType)
    {
        _navigationFilterType = navigationFilterType;
        _navigationName = navigationName;
        setActionType(actionType);
    }

    public int getNavigationFilterType()
    {
        return _navigationFilterType;
    }

    /** The unique name of the member navigated from (or the level navigated to). */
    public String getNavigationName()
    {
        return _navigationName;
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Only a null name makes the filter unusable; an empty string passes.
        if (_navigationName == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 121, "DataItemNavigationFilter.NoName.txt", new String[0]));
    }

    protected String getDefinitionElementName()
    {
        return "DataItemNavigationFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The type is saved as its int value. A missing attribute is read as TYPE_DRILL_DOWN, the
        // same as the field's default.
        setIntAttr(thisElement, "navigationType", _navigationFilterType);
        setAttr(thisElement, "navigationName", _navigationName);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _navigationFilterType = attrsProvider.consumeIntAttr("navigationType", TYPE_DRILL_DOWN);
        // A missing name is read as null, which makes the filter unusable.
        _navigationName = attrsProvider.consumeAttr("navigationName");
    }

    public String toString()
    {
        // The type prints as its number; an expand on member m prints "Navigation 4 m".
        return "Navigation " + _navigationFilterType + " " + _navigationName;
    }
}
