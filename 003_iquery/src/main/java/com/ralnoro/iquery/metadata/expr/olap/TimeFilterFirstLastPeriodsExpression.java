package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the first (search direction FORWARD) or last (BACKWARD) n periods of a time
 * hierarchy at the level named by getLevelName.
 */
public class TimeFilterFirstLastPeriodsExpression extends TimeFilterExpression
{
    private String _levelName;

    public TimeFilterFirstLastPeriodsExpression()
    {
    }

    public String getLevelName()
    {
        return _levelName;
    }

    /** True when the filter keeps the first periods (searches forward). */
    public boolean isFirstPeriods()
    {
        // Any other direction, including null, counts as last periods (BACKWARD).
        return FORWARD.equals(getSearchDirection());
    }

    protected String getDefinitionElementName()
    {
        return "TimeFirstLastPeriodsFilterExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The attribute name must match the one read in consumeAttributes.
        setAttr(thisElement, "levelName", _levelName);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // The base attributes are consumed first, in the same order they are written.
        _levelName = attrsProvider.consumeAttr("levelName");
    }
}
