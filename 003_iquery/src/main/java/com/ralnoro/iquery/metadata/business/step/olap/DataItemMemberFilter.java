/*
 * Filters a data item on a list of member names held as expressions, with a member filter type
 * choosing the members, their children or their descendants, and a negated flag that turns keeping
 * into leaving out. Plain strings become character StringExpressions both in the String[]
 * constructor and in setMemberNames. The names list is the referenced data passed to accumulation,
 * replacement and cloning. It is written as the "MemberNames" relation beside the
 * "memberFilterType" and "negated" attributes, which the consume methods read back by the same
 * names.
 */
package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps (or, negated, leaves out) members of a data item. The member names are expressions
 * (StringExpression holding the MDX unique name, or prompts); the member filter type says
 * which members are kept for each name (the TYPE_ constants).
 */
public class DataItemMemberFilter extends BaseFilter
{
    /** The members themselves. */
    public static final int TYPE_MEMBERS = 0;

    /** The children of the members. */
    public static final int TYPE_CHILDREN = 1;

    /** The members and all their descendants. */
    public static final int TYPE_DESCENDANTS = 2;

    private List _memberNames = new ArrayList();

    private int _memberFilterType = TYPE_MEMBERS;

    private boolean _negated;

    public DataItemMemberFilter()
    {
    }

    /** A filter keeping the members of the unique names (MDX), each written as a StringExpression. */
    public DataItemMemberFilter(String[] memberNames, int memberFilterType)
    {
        // A null array leaves the list empty, and the filter stays unusable (reason 56) until
        // names are set.
        if (memberNames != null)
        {
            for (int i = 0; i < memberNames.length; i++)
                _memberNames.add(new StringExpression(memberNames[i], ExpressionInterface.TYPE_CHARACTER));
        }
        _memberFilterType = memberFilterType;
    }

    public List getMemberNames()
    {
        // Returns a copy; changing it leaves the filter untouched, so callers must go through
        // setMemberNames.
        return new ArrayList(_memberNames);
    }

    public void setMemberNames(List memberNames)
    {
        // A new list is built, so the caller's list is never held; a null argument gives an empty
        // list.
        List copy = new ArrayList();
        if (memberNames != null)
        {
            for (int i = 0; i < memberNames.size(); i++)
            {
                Object o = memberNames.get(i);
                // Example: ["[Time].[2020]", expr] becomes [StringExpression("[Time].[2020]"),
                // expr]. Objects that are not strings pass through unchanged to the type check
                // below.
                copy.add(o instanceof String ? new StringExpression((String) o, ExpressionInterface.TYPE_CHARACTER) : o);
            }
        }
        // The check runs on the copy before it replaces the current names, so if it throws, the
        // filter keeps its old list and fires no event.
        ensureProperArgumentTypes(copy, VALID_TYPES_ANY_EXPRESSION);
        _memberNames = copy;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getMemberFilterType()
    {
        return _memberFilterType;
    }

    public boolean isNegated()
    {
        return _negated;
    }

    public void setIsNegated(boolean negated)
    {
        _negated = negated;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_memberNames);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Reason 56 when there are no names, whether from a null constructor array,
        // setMemberNames(null), or a definition read with no MemberNames.
        if (_memberNames.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 56, "MemberFilterExpression.HasEmptyMemberNameList.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_memberNames, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemMemberFilter clone = (DataItemMemberFilter) super.clone();
        clone._memberNames = Utils.cloneExpressionList(_memberNames, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItemMemberFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "memberFilterType", _memberFilterType);
        setBooleanAttr(thisElement, "negated", _negated, false);
        writeRelatedObjects(_memberNames, thisElement, writingContext, "MemberNames");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // Missing attributes fall back to TYPE_MEMBERS and not negated, the same values a new
        // filter starts with.
        _memberFilterType = attrsProvider.consumeIntAttr("memberFilterType", TYPE_MEMBERS);
        _negated = attrsProvider.consumeBooleanAttr("negated", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _memberNames = riHolder.consumeObjects("MemberNames");
    }

    public String toString()
    {
        // Example: a negated filter prints "NOT IN " followed by the names as Utils.toString
        // renders them.
        return (_negated ? "NOT IN " : "IN ") + Utils.toString(_memberNames);
    }
}
