package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps, from a date member, the periods parallel to it n periods of a higher level away
 * (e.g. the same month in the n previous years).
 */
public class TimeFilterNParallelPeriodsExpression extends TimeFilterNPeriodsExpression
{
    /**
     * The level stepped over, e.g. year, while the parent class counts the periods.
     */
    private String _parallelLevelName;

    public TimeFilterNParallelPeriodsExpression()
    {
    }

    /** The level whose periods are stepped over (e.g. the year level). */
    public String getParallelLevelName()
    {
        return _parallelLevelName;
    }

    protected String getDefinitionElementName()
    {
        return "TimeNParallelPeriodsFilterExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The base attributes are written first, then the extra level name under the name
        // consumeAttributes reads.
        setAttr(thisElement, "parallelLevelName", _parallelLevelName);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // If the attribute is missing, the value is whatever consumeAttr returns for it.
        _parallelLevelName = attrsProvider.consumeAttr("parallelLevelName");
    }
}
