package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the OLAP filters keeping the members of a time hierarchy in a range, at the
 * level named by getLevelName.
 */
public abstract class AbstractTimeRangeFilterExpression extends BaseFilterExpression
{
    public static final String EVENT_LEVEL_NAME_CHANGED = "The level name has changed";

    private String _levelName;

    protected AbstractTimeRangeFilterExpression()
    {
    }

    /** The name of the level whose members make the range. */
    public String getLevelName()
    {
        return _levelName;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "levelName", _levelName);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _levelName = attrsProvider.consumeAttr("levelName");
    }

    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        super.readDefinitionV1(thisElement, readingContext);
        _levelName = getAttr(thisElement, "levelName");
    }
}
