/*
 * Describes a numeric measure divided by a total, holding two data items and an int denominator
 * kind. It reports both items as its direct references and can swap either one when a referenced
 * object is replaced. It counts as unusable only when the numerator is missing. Its definition is
 * saved as a denominatorType attribute plus related objects named Numerator and Denominator, and
 * consumeAttributes and consumeRelatedObjects read them back under the same names. Its text comes
 * from StringExpressionUtil as PctOfTotal(numerator) or PctOfTotal(numerator, denominator).
 */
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

    private DataItem _numerator;

    private DataItem _denominator;

    /**
     * One of the DENOMINATOR_ constants, 0 to 5; it starts at DENOMINATOR_DEFAULT, which is also
     * the value read when the attribute is absent.
     */
    private int _denominatorType = DENOMINATOR_DEFAULT;

    public FractionOfTotalExpression()
    {
    }

    public FractionOfTotalExpression(DataItem numerator, DataItem denominator, int denominatorType)
    {
        _numerator = numerator;
        _denominator = denominator;
        _denominatorType = denominatorType;
    }

    /**
     * Always numeric, whatever the types of the two items.
     */
    public int getExpressionType()
    {
        return TYPE_NUMERIC;
    }

    public DataItem getNumerator()
    {
        return _numerator;
    }

    /** The data item whose total divides (null: the total of the numerator). */
    public DataItem getDenominator()
    {
        return _denominator;
    }

    public int getDenominatorType()
    {
        return _denominatorType;
    }

    public void setDenominatorType(int denominatorType)
    {
        // The check relies on the constants running consecutively from 0 to 5: 6 or -1 throws with
        // the value as the message, and then no change event is fired.
        if (denominatorType < DENOMINATOR_DEFAULT || denominatorType > DENOMINATOR_COLUMN_SUBTOTAL)
            throw new IllegalArgumentException(String.valueOf(denominatorType));
        _denominatorType = denominatorType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Null items are skipped; when the numerator is present it is added before the
        // denominator.
        if (_numerator != null)
            intoList.add(_numerator);
        if (_denominator != null)
            intoList.add(_denominator);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Only a missing numerator counts as a reason; a null denominator is allowed.
        if (_numerator == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // The casts require any replacement for a data item to be a DataItem as well.
        _numerator = (DataItem) replace(_numerator, oldObject, newObject);
        _denominator = (DataItem) replace(_denominator, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "FractionOfTotalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "denominatorType", _denominatorType);
        // The related-object names used here must match those read in consumeRelatedObjects.
        writeRelatedObject(_numerator, thisElement, writingContext, "Numerator");
        writeRelatedObject(_denominator, thisElement, writingContext, "Denominator");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _denominatorType = attrsProvider.consumeIntAttr("denominatorType", DENOMINATOR_DEFAULT);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _numerator = (DataItem) riHolder.consumeObject("Numerator");
        _denominator = (DataItem) riHolder.consumeObject("Denominator");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
