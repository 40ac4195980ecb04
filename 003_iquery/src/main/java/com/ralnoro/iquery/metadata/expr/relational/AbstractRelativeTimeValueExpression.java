package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;
import com.ralnoro.iquery.metadata.serverprop.ConnectionType;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A date or timestamp relative to another one ("shifting from", today by default):
 * shifted by a number of units forward or backward, then aligned to the beginning, middle
 * or end of the unit (SAS INTNX).
 */
public abstract class AbstractRelativeTimeValueExpression extends AbstractExpression
{
    public static final String FORWARD = "FORWARD";

    public static final String BACKWARD = "BACKWARD";

    public static final String ALIGN_BEGINNING = "BEGINNING";

    public static final String ALIGN_MIDDLE = "MIDDLE";

    public static final String ALIGN_END = "END";

    public static final String ALIGN_SAME = "SAME";

    private ExpressionInterface m_shiftingFrom;

    private String m_shiftUnit = "DAY";

    private String m_shiftDirection = BACKWARD;

    private int m_shiftMultiplier = 0;

    private String m_alignment = ALIGN_SAME;

    protected AbstractRelativeTimeValueExpression()
    {
    }

    /** The function of "now" for this kind of value (TODAY or DATETIME). */
    protected abstract String getNowFunctionID();

    /** The INTNX interval name of a unit for this kind of value. */
    protected abstract String getInterval(String unit);

    public ExpressionInterface getShiftingFrom()
    {
        if (m_shiftingFrom == null)
            m_shiftingFrom = new FunctionCall(ServerProperties.getDefault().getFunctionByID(getNowFunctionID()), new ArrayList());
        return m_shiftingFrom;
    }

    public void setShiftingFrom(ExpressionInterface from)
    {
        moveListeningTo(m_shiftingFrom, from);
        m_shiftingFrom = from;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The unit: DAY, WEEK, MONTH, QTR, YEAR (and HOUR, MINUTE, SECOND for timestamps). */
    public String getShiftUnit()
    {
        return m_shiftUnit;
    }

    public void setShiftUnit(String unit)
    {
        m_shiftUnit = unit == null ? "DAY" : unit.toUpperCase(Locale.US);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** FORWARD or BACKWARD. */
    public String getShiftDirection()
    {
        return m_shiftDirection;
    }

    public void setShiftDirection(String direction)
    {
        if (!FORWARD.equals(direction) && !BACKWARD.equals(direction))
            throw new IllegalArgumentException(String.valueOf(direction));
        m_shiftDirection = direction;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The number of units to shift by (0 or more). */
    public int getShiftMultiplier()
    {
        return m_shiftMultiplier;
    }

    public void setShiftMultiplier(int multiplier)
    {
        if (multiplier < 0)
            throw new IllegalArgumentException(String.valueOf(multiplier));
        m_shiftMultiplier = multiplier;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** BEGINNING, MIDDLE, END or SAME. */
    public String getAlignment()
    {
        return m_alignment;
    }

    public void setAlignment(String alignment)
    {
        m_alignment = alignment == null ? ALIGN_SAME : alignment.toUpperCase(Locale.US);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The signed number of units. */
    public int getSignedShift()
    {
        return BACKWARD.equals(m_shiftDirection) ? -m_shiftMultiplier : m_shiftMultiplier;
    }

    /**
     * The query text of the value, e.g. INTNX('MONTH', TODAY(), -3, 'BEGINNING'), given the
     * text of the value it shifts from.
     */
    public String generateQueryText(BusinessQuery query, ConnectionType connectionType, String shiftFromValue) throws MetadataException
    {
        String from = shiftFromValue == null || shiftFromValue.trim().length() == 0 ? getNowFunctionID() + "()" : shiftFromValue;
        StringBuilder out = new StringBuilder("INTNX('").append(getInterval(m_shiftUnit)).append("', ").append(from).append(", ")
            .append(getSignedShift());
        out.append(", '").append(m_alignment).append('\'');
        out.append(')');
        return out.toString();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_shiftingFrom != null)
            intoList.add(m_shiftingFrom);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_shiftUnit == null)
            reasons.add(new Reason(this, 2, 43, "AbstractRelativeTimeValueExpression.NoUnit.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_shiftingFrom = (ExpressionInterface) replace(m_shiftingFrom, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        AbstractRelativeTimeValueExpression clone = (AbstractRelativeTimeValueExpression) super.clone();
        clone.m_shiftingFrom = cloneReferencedExpression(m_shiftingFrom);
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "unit", m_shiftUnit);
        setAttr(thisElement, "direction", m_shiftDirection);
        setIntAttr(thisElement, "multiplier", m_shiftMultiplier);
        setAttr(thisElement, "alignment", m_alignment);
        writeRelatedObject(m_shiftingFrom, thisElement, writingContext, "ShiftingFrom");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String unit = attrsProvider.consumeAttr("unit");
        String direction = attrsProvider.consumeAttr("direction");
        String alignment = attrsProvider.consumeAttr("alignment");
        m_shiftUnit = unit == null ? "DAY" : unit;
        m_shiftDirection = FORWARD.equals(direction) ? FORWARD : BACKWARD;
        m_shiftMultiplier = attrsProvider.consumeIntAttr("multiplier", 0);
        m_alignment = alignment == null ? ALIGN_SAME : alignment;
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_shiftingFrom = (ExpressionInterface) riHolder.consumeObject("ShiftingFrom");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
