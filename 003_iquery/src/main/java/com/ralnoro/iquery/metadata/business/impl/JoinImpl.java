/*
 * Holds one join of a business model: a left and a right data source, a conditional expression,
 * the join type, the list of types the join may take and a relationship type. Every setter stores
 * its value and then fires EVENT_OBJECT_DEFINITION_CHANGED, and setType refuses a type outside the
 * allowed list. The same fields feed the item machinery inherited from AbstractModelItem:
 * referenced items, reasons the join is unusable, reference replacement and the XML form.
 * writeDefinition emits attributes plus the Left, Right and Condition relations, which
 * consumeAttributes and consumeRelatedObjects read back under the same names.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.JoinRelationshipType;
import com.ralnoro.iquery.metadata.business.JoinType;
import com.ralnoro.iquery.metadata.business.JoinTypeList;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A join of two data sources: its condition, its type and the types it allows.
 */
public class JoinImpl extends AbstractModelItem implements Join
{
    private DataSourceTable _left;

    private DataSourceTable _right;

    private ConditionalExpression _condition;

    /**
     * Starts as INNER, and consumeAttributes also falls back to INNER when the stored type
     * attribute gives no JoinType.
     */
    private JoinType _type = JoinType.INNER;

    /**
     * Starts as its own copy of all join types, so a new join accepts any type; null here means
     * setType applies no restriction at all.
     */
    private JoinTypeList _allowedTypes = new JoinTypeList(JoinTypeList.ALL_JOIN_TYPES);

    /**
     * May become null after reading, because consumeAttributes stores whatever fromPersistentForm
     * returns with no default.
     */
    private JoinRelationshipType _relationshipType = JoinRelationshipType.ALLOWED;

    public JoinImpl()
    {
    }

    public JoinImpl(BusinessModel model)
    {
        // Only the model is set; sides, condition and types keep their field defaults until the
        // setters are called.
        setBusinessModel(model);
    }

    public DataSourceTable getLeftDataSource()
    {
        return _left;
    }

    public void setLeftDataSource(DataSourceTable dataSource)
    {
        _left = dataSource;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public DataSourceTable getRightDataSource()
    {
        return _right;
    }

    public void setRightDataSource(DataSourceTable dataSource)
    {
        _right = dataSource;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ConditionalExpression getJoinCondition()
    {
        return _condition;
    }

    public void setJoinCondition(ConditionalExpression condition)
    {
        // Called before the field is overwritten so that it still receives the old condition
        // alongside the new one.
        moveListeningTo(_condition, condition);
        _condition = condition;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public JoinType getType()
    {
        return _type;
    }

    public void setType(JoinType type)
    {
        // A null type, or a null allowed list, skips the check; otherwise an unlisted type throws
        // before _type changes, so no change event fires for a refused type.
        if (type != null && _allowedTypes != null && !_allowedTypes.contains(type))
            throw new IllegalArgumentException(getMessage("Join.TypeNotAllowed.txt") + " " + type);
        _type = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setAllowedTypes(JoinTypeList types)
    {
        // The list is copied, so later changes to the caller's list do not alter what this join
        // allows.
        _allowedTypes = types == null ? null : new JoinTypeList(types);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setRelationshipType(JoinRelationshipType type)
    {
        _relationshipType = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_left != null)
            intoList.add(_left);
        if (_right != null)
            intoList.add(_right);
        if (_condition != null)
            intoList.add(_condition);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Both reasons can be added together: a join with one missing side and no condition yields
        // code 70 and code 71.
        if (_left == null || _right == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 70, "Join.MissingDataSource.fmt.txt", new Object[] { getLabel() }));
        if (_condition == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 71, "Join.NoCondition.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _left = (DataSourceTable) replace(_left, oldObject, newObject);
        _right = (DataSourceTable) replace(_right, oldObject, newObject);
        _condition = (ConditionalExpression) replace(_condition, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "Join";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Each attribute is written only when its field is non-null, so a null type or
        // relationship simply leaves the attribute absent.
        if (_type != null)
            setAttr(thisElement, "type", _type.getPersistentForm());
        if (_relationshipType != null)
            setAttr(thisElement, "relationship", _relationshipType.getPersistentForm());
        if (_allowedTypes != null)
        {
            StringBuilder allowed = new StringBuilder();
            // Persistent forms are joined by single spaces, e.g. two types with forms a and b
            // become "a b", which consumeAttributes splits on whitespace.
            for (Iterator it = _allowedTypes.iterator(); it.hasNext();)
                allowed.append(allowed.length() > 0 ? " " : "").append(((JoinType) it.next()).getPersistentForm());
            setAttr(thisElement, "allowedTypes", allowed.toString());
        }
        // The relation names Left, Right and Condition must match the ones consumeRelatedObjects
        // asks for.
        writeRelatedObject(_left, thisElement, writingContext, "Left");
        writeRelatedObject(_right, thisElement, writingContext, "Right");
        writeRelatedObject(_condition, thisElement, writingContext, "Condition");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // Fields are assigned directly rather than through the setters, so reading fires no change
        // events and does not apply the allowed-type check.
        JoinType type = JoinType.fromPersistentForm(attrsProvider.consumeAttr("type"));
        _type = type == null ? JoinType.INNER : type;
        _relationshipType = JoinRelationshipType.fromPersistentForm(attrsProvider.consumeAttr("relationship"));
        String allowed = attrsProvider.consumeAttr("allowedTypes");
        // When the attribute is absent, the current allowed list is kept.
        if (allowed != null)
        {
            _allowedTypes = new JoinTypeList();
            String[] names = allowed.trim().split("\\s+");
            for (int i = 0; i < names.length; i++)
            {
                JoinType t = JoinType.fromPersistentForm(names[i]);
                // Names that fromPersistentForm does not recognise are dropped rather than
                // rejected.
                if (t != null)
                    _allowedTypes.add(t);
            }
        }
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // consumeObject removes the relation and gives its first object, or null when the relation
        // is empty or missing.
        _left = (DataSourceTable) riHolder.consumeObject("Left");
        _right = (DataSourceTable) riHolder.consumeObject("Right");
        _condition = (ConditionalExpression) riHolder.consumeObject("Condition");
    }
}
