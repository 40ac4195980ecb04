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
    private final BusinessModelResource m_resource;

    private final String m_text;

    private final boolean m_olapMember;

    /** An identifier naming a resource of the model. */
    public ExpressionIdentifier(BusinessModelResource resource)
    {
        m_resource = resource;
        m_text = "<<" + com.ralnoro.iquery.metadata.business.impl.AbstractModelItem.idOf(resource) + ">>";
        m_olapMember = false;
    }

    /** An identifier given as text (an OLAP member name when olapMember is true). */
    public ExpressionIdentifier(String text, boolean olapMember)
    {
        m_resource = null;
        m_text = text;
        m_olapMember = olapMember;
    }

    public boolean isResource()
    {
        return m_resource != null;
    }

    public boolean isOlapMember()
    {
        return m_olapMember;
    }

    public BusinessModelResource getBusinessModelResource()
    {
        return m_resource;
    }

    /**
     * The value of the identifier in the query language: the unique name of an OLAP
     * resource, the member name as written, or &lt;&lt;id&gt;&gt; for other resources.
     */
    public String getStringValue() throws MetadataException
    {
        if (m_resource instanceof OlapItem)
            return ((OlapItem) m_resource).getUniqueName();
        return m_text;
    }

    public String toString()
    {
        return m_text;
    }
}
