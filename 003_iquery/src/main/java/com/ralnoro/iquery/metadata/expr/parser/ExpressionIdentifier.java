package com.ralnoro.iquery.metadata.expr.parser;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.physical.OlapItem;

/**
 * An identifier found in the text of an expression: a reference to a resource of the model
 * (written &lt;&lt;id&gt;&gt;) or an OLAP member name written in brackets ([Dim].[Level].[Member]).
 */
public class ExpressionIdentifier
{
    private final BusinessModelResource _resource;

    private final String _text;

    private final boolean _olapMember;

    /** An identifier naming a resource of the model. */
    public ExpressionIdentifier(BusinessModelResource resource)
    {
        _resource = resource;
        // The text form wraps the resource id, e.g. an id abc gives <<abc>>.
        _text = "<<" + com.ralnoro.iquery.metadata.business.impl.AbstractModelItem.idOf(resource) + ">>";
        _olapMember = false;
    }

    /** An identifier given as text (an OLAP member name when olapMember is true). */
    public ExpressionIdentifier(String text, boolean olapMember)
    {
        // Text identifiers never carry a resource, so isResource is false for them even when
        // olapMember is true.
        _resource = null;
        _text = text;
        _olapMember = olapMember;
    }

    public boolean isResource()
    {
        return _resource != null;
    }

    public boolean isOlapMember()
    {
        return _olapMember;
    }

    public BusinessModelResource getBusinessModelResource()
    {
        return _resource;
    }

    /**
     * The value of the identifier in the query language: the unique name of an OLAP
     * resource, the member name as written, or &lt;&lt;id&gt;&gt; for other resources.
     */
    public String getStringValue() throws MetadataException
    {
        // instanceof is false for null, so text identifiers fall through to the text as written.
        if (_resource instanceof OlapItem)
            return ((OlapItem) _resource).getUniqueName();
        return _text;
    }

    public String toString()
    {
        // Always gives the written text, even for OLAP resources, unlike getStringValue.
        return _text;
    }
}
