/*
 * A model item describing one member chosen by an OLAP filter: its unique name, two flags and a
 * list of ancestor unique names. The list is copied on the way in and on the way out, so callers
 * never hold the stored list. Saving writes the name and flags as attributes and the ancestors as
 * related objects. Reading takes them back through consumeAttributes and consumeRelatedObjects
 * respectively.
 */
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
    private String _memberUniqueName;

    private boolean _includeAllDescendents;

    private boolean _orphaned;

    private List _lostAncestors = new ArrayList();

    public MemberTuple()
    {
    }

    /**
     * The name and flags are stored as given. The ancestor list goes through setLostAncestors, so
     * null becomes an empty list.
     */
    public MemberTuple(String memberUniqueName, boolean includeAllDescendents, boolean orphaned, List lostAncestors)
    {
        _memberUniqueName = memberUniqueName;
        _includeAllDescendents = includeAllDescendents;
        _orphaned = orphaned;
        setLostAncestors(lostAncestors);
    }

    public boolean isIncludeAllDescendents()
    {
        return _includeAllDescendents;
    }

    public boolean isOrphaned()
    {
        return _orphaned;
    }

    /** The unique names (String) of the ancestors missing from the filter. */
    public List getLostAncestors()
    {
        return new ArrayList(_lostAncestors);
    }

    public void setLostAncestors(List ancestors)
    {
        // Null gives an empty list, so the field is never left null here and getLostAncestors can
        // always copy it.
        _lostAncestors = ancestors == null ? new ArrayList() : new ArrayList(ancestors);
    }

    public Object clone() throws CloneNotSupportedException
    {
        MemberTuple clone = (MemberTuple) super.clone();
        // super.clone would share the list, so a fresh copy keeps the two tuples independent.
        clone._lostAncestors = new ArrayList(_lostAncestors);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "MemberTuple";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "member", _memberUniqueName);
        setBooleanAttr(thisElement, "allDescendents", _includeAllDescendents, false);
        setBooleanAttr(thisElement, "orphaned", _orphaned, false);
        writeRelatedObjects(_lostAncestors, thisElement, writingContext, "LostAncestors");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _memberUniqueName = attrsProvider.consumeAttr("member");
        // Absent flags read as false, the same default that setBooleanAttr is given when writing.
        _includeAllDescendents = attrsProvider.consumeBooleanAttr("allDescendents", false);
        _orphaned = attrsProvider.consumeBooleanAttr("orphaned", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _lostAncestors = new ArrayList();
        for (Iterator it = riHolder.consumeObjects("LostAncestors").iterator(); it.hasNext();)
            _lostAncestors.add(String.valueOf(it.next()));
    }

    public String toString()
    {
        // Returns the unique name, which is null when none was set or read.
        return _memberUniqueName;
    }
}
