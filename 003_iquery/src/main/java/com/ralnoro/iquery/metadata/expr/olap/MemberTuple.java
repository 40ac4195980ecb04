package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * What an OLAP filter knows of one of its members: its unique name, whether its descendants
 * are kept too, and, when the member is an orphan (its ancestors are not in the filter), the
 * unique names of the ancestors the filter lost.
 */
public class MemberTuple extends AbstractModelItem
{
    private String m_memberUniqueName;

    private boolean m_includeAllDescendents;

    private boolean m_orphaned;

    private List m_lostAncestors = new ArrayList();

    public MemberTuple()
    {
    }

    public MemberTuple(String memberUniqueName, boolean includeAllDescendents, boolean orphaned, List lostAncestors)
    {
        m_memberUniqueName = memberUniqueName;
        m_includeAllDescendents = includeAllDescendents;
        m_orphaned = orphaned;
        setLostAncestors(lostAncestors);
    }

    public boolean isIncludeAllDescendents()
    {
        return m_includeAllDescendents;
    }

    public boolean isOrphaned()
    {
        return m_orphaned;
    }

    /** The unique names (String) of the ancestors missing from the filter. */
    public List getLostAncestors()
    {
        return new ArrayList(m_lostAncestors);
    }

    public void setLostAncestors(List ancestors)
    {
        m_lostAncestors = ancestors == null ? new ArrayList() : new ArrayList(ancestors);
    }

    public Object clone() throws CloneNotSupportedException
    {
        MemberTuple clone = (MemberTuple) super.clone();
        clone.m_lostAncestors = new ArrayList(m_lostAncestors);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "MemberTuple";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "member", m_memberUniqueName);
        setBooleanAttr(thisElement, "allDescendents", m_includeAllDescendents, false);
        setBooleanAttr(thisElement, "orphaned", m_orphaned, false);
        writeRelatedObjects(m_lostAncestors, thisElement, writingContext, "LostAncestors");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_memberUniqueName = attrsProvider.consumeAttr("member");
        m_includeAllDescendents = attrsProvider.consumeBooleanAttr("allDescendents", false);
        m_orphaned = attrsProvider.consumeBooleanAttr("orphaned", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_lostAncestors = new ArrayList();
        for (Iterator it = riHolder.consumeObjects("LostAncestors").iterator(); it.hasNext();)
            m_lostAncestors.add(String.valueOf(it.next()));
    }

    public String toString()
    {
        return m_memberUniqueName;
    }
}
