/*
 * Holds the member-name expressions of a slicer filter and keeps them in step with the rest of the
 * model. The setter fires a change event, and the referenced-items and replace hooks expose and
 * swap the list entries. An empty list makes the filter unusable. The list is written and read
 * back under the related-object key MemberNames.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps (or, negated, leaves out) the listed members of a hierarchy: the slicer of an OLAP
 * query. The member names are expressions (StringExpression with the MDX name, or prompts).
 */
public class SlicerFilterExpression extends BaseFilterExpression
{
    public static final String EVENT_MEMBER_NAMES_CHANGED = "Member names changed";

    /**
     * Never handed out directly: getMemberNames returns a copy, so any change has to go through
     * setMemberNames and fire EVENT_MEMBER_NAMES_CHANGED.
     */
    private List _memberNames = new ArrayList();

    public SlicerFilterExpression()
    {
    }

    /** A copy of the member names. */
    public List getMemberNames()
    {
        return new ArrayList(_memberNames);
    }

    public void setMemberNames(List memberNames)
    {
        // listeningCopy rebuilds the list from the old and the new lists, restricted to
        // VALID_TYPES_ANY_EXPRESSION. This runs before the event fires, so listeners see the new
        // names.
        _memberNames = listeningCopy(_memberNames, memberNames, VALID_TYPES_ANY_EXPRESSION);
        fireChangeEvent(EVENT_MEMBER_NAMES_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.addAll(_memberNames);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // An empty list, for example after setMemberNames with no entries, adds definition reason
        // 56 to any reasons from the base class.
        if (_memberNames.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 56, "MemberFilterExpression.HasEmptyMemberNameList.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        replaceInList(_memberNames, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SlicerFilterExpression clone = (SlicerFilterExpression) super.clone();
        // The clone gets its own list from Utils.cloneExpressionList instead of the one
        // super.clone left in place.
        clone._memberNames = Utils.cloneExpressionList(_memberNames, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "SlicerFilterExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObjects(_memberNames, thisElement, writingContext, "MemberNames");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Replaces the whole list with the objects stored under MemberNames, the same key
        // writeDefinition uses.
        _memberNames = riHolder.consumeObjects("MemberNames");
    }
}
