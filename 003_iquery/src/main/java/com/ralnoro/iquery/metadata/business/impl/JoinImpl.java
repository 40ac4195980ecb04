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
    private DataSourceTable m_left;

    private DataSourceTable m_right;

    private ConditionalExpression m_condition;

    private JoinType m_type = JoinType.INNER;

    private JoinTypeList m_allowedTypes = new JoinTypeList(JoinTypeList.ALL_JOIN_TYPES);

    private JoinRelationshipType m_relationshipType = JoinRelationshipType.ALLOWED;

    public JoinImpl()
    {
    }

    public JoinImpl(BusinessModel model)
    {
        setBusinessModel(model);
    }

    public DataSourceTable getLeftDataSource()
    {
        return m_left;
    }

    public void setLeftDataSource(DataSourceTable dataSource)
    {
        m_left = dataSource;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public DataSourceTable getRightDataSource()
    {
        return m_right;
    }

    public void setRightDataSource(DataSourceTable dataSource)
    {
        m_right = dataSource;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ConditionalExpression getJoinCondition()
    {
        return m_condition;
    }

    public void setJoinCondition(ConditionalExpression condition)
    {
        moveListeningTo(m_condition, condition);
        m_condition = condition;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public JoinType getType()
    {
        return m_type;
    }

    public void setType(JoinType type)
    {
        if (type != null && m_allowedTypes != null && !m_allowedTypes.contains(type))
            throw new IllegalArgumentException(getMessage("Join.TypeNotAllowed.txt") + " " + type);
        m_type = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setAllowedTypes(JoinTypeList types)
    {
        m_allowedTypes = types == null ? null : new JoinTypeList(types);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setRelationshipType(JoinRelationshipType type)
    {
        m_relationshipType = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_left != null)
            intoList.add(m_left);
        if (m_right != null)
            intoList.add(m_right);
        if (m_condition != null)
            intoList.add(m_condition);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_left == null || m_right == null)
            reasons.add(new Reason(this, 2, 70, "Join.MissingDataSource.fmt.txt", new Object[] { getLabel() }));
        if (m_condition == null)
            reasons.add(new Reason(this, 2, 71, "Join.NoCondition.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_left = (DataSourceTable) replace(m_left, oldObject, newObject);
        m_right = (DataSourceTable) replace(m_right, oldObject, newObject);
        m_condition = (ConditionalExpression) replace(m_condition, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "Join";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_type != null)
            setAttr(thisElement, "type", m_type.getPersistentForm());
        if (m_relationshipType != null)
            setAttr(thisElement, "relationship", m_relationshipType.getPersistentForm());
        if (m_allowedTypes != null)
        {
            StringBuilder allowed = new StringBuilder();
            for (Iterator it = m_allowedTypes.iterator(); it.hasNext();)
                allowed.append(allowed.length() > 0 ? " " : "").append(((JoinType) it.next()).getPersistentForm());
            setAttr(thisElement, "allowedTypes", allowed.toString());
        }
        writeRelatedObject(m_left, thisElement, writingContext, "Left");
        writeRelatedObject(m_right, thisElement, writingContext, "Right");
        writeRelatedObject(m_condition, thisElement, writingContext, "Condition");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        JoinType type = JoinType.fromPersistentForm(attrsProvider.consumeAttr("type"));
        m_type = type == null ? JoinType.INNER : type;
        m_relationshipType = JoinRelationshipType.fromPersistentForm(attrsProvider.consumeAttr("relationship"));
        String allowed = attrsProvider.consumeAttr("allowedTypes");
        if (allowed != null)
        {
            m_allowedTypes = new JoinTypeList();
            String[] names = allowed.trim().split("\\s+");
            for (int i = 0; i < names.length; i++)
            {
                JoinType t = JoinType.fromPersistentForm(names[i]);
                if (t != null)
                    m_allowedTypes.add(t);
            }
        }
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_left = (DataSourceTable) riHolder.consumeObject("Left");
        m_right = (DataSourceTable) riHolder.consumeObject("Right");
        m_condition = (ConditionalExpression) riHolder.consumeObject("Condition");
    }
}
