package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The share of a measure (the numerator) in a total: the grand total, or the total of the
 * row or column. The DENOMINATOR_ constants give the kind of total; DENOMINATOR_DEFAULT lets
 * the generator choose from where the denominator item sits.
 */
public class FractionOfTotalExpression extends AbstractExpression
{
    public static final int DENOMINATOR_DEFAULT = 0;

    public static final int DENOMINATOR_GRAND_TOTAL = 1;

    public static final int DENOMINATOR_ROW_TOTAL = 2;

    public static final int DENOMINATOR_COLUMN_TOTAL = 3;

    public static final int DENOMINATOR_ROW_SUBTOTAL = 4;

    public static final int DENOMINATOR_COLUMN_SUBTOTAL = 5;

    private DataItem m_numerator;

    private DataItem m_denominator;

    private int m_denominatorType = DENOMINATOR_DEFAULT;

    public FractionOfTotalExpression()
    {
    }

    public FractionOfTotalExpression(DataItem numerator, DataItem denominator, int denominatorType)
    {
        m_numerator = numerator;
        m_denominator = denominator;
        m_denominatorType = denominatorType;
    }

    public int getExpressionType()
    {
        return TYPE_NUMERIC;
    }

    public DataItem getNumerator()
    {
        return m_numerator;
    }

    /** The data item whose total divides (null: the total of the numerator). */
    public DataItem getDenominator()
    {
        return m_denominator;
    }

    public int getDenominatorType()
    {
        return m_denominatorType;
    }

    public void setDenominatorType(int denominatorType)
    {
        if (denominatorType < DENOMINATOR_DEFAULT || denominatorType > DENOMINATOR_COLUMN_SUBTOTAL)
            throw new IllegalArgumentException(String.valueOf(denominatorType));
        m_denominatorType = denominatorType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_numerator != null)
            intoList.add(m_numerator);
        if (m_denominator != null)
            intoList.add(m_denominator);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_numerator == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_numerator = (DataItem) replace(m_numerator, oldObject, newObject);
        m_denominator = (DataItem) replace(m_denominator, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "FractionOfTotalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "denominatorType", m_denominatorType);
        writeRelatedObject(m_numerator, thisElement, writingContext, "Numerator");
        writeRelatedObject(m_denominator, thisElement, writingContext, "Denominator");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_denominatorType = attrsProvider.consumeIntAttr("denominatorType", DENOMINATOR_DEFAULT);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_numerator = (DataItem) riHolder.consumeObject("Numerator");
        m_denominator = (DataItem) riHolder.consumeObject("Denominator");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
