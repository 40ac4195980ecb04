/*
 * Models a date or timestamp computed from a starting value: it is shifted by a signed number of
 * units, aligned, and rendered as an INTNX call. Subclasses supply the now function used when no
 * start is given and the interval name for each unit. The setters normalise or check their input
 * and fire a definition change; XML reading applies the same defaults without those checks. The
 * starting expression is the one child exposed to reference walks, replacement and cloning.
 */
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

    /**
     * Null until it is set or read; getShiftingFrom then fills in a call to the now function with
     * no arguments.
     */
    private ExpressionInterface _shiftingFrom;

    /**
     * Together, the defaults DAY, BACKWARD, 0 and SAME mean no shift at all, with alignment SAME.
     */
    private String _shiftUnit = "DAY";

    private String _shiftDirection = BACKWARD;

    /**
     * Always 0 or more; the direction carries the sign, see getSignedShift.
     */
    private int _shiftMultiplier = 0;

    private String _alignment = ALIGN_SAME;

    protected AbstractRelativeTimeValueExpression()
    {
    }

    /** The function of "now" for this kind of value (TODAY or DATETIME). */
    protected abstract String getNowFunctionID();

    /** The INTNX interval name of a unit for this kind of value. */
    protected abstract String getInterval(String unit);

    public ExpressionInterface getShiftingFrom()
    {
        // The function is looked up in the default server properties by the ID from
        // getNowFunctionID, for example TODAY for dates.
        if (_shiftingFrom == null)
            _shiftingFrom = new FunctionCall(ServerProperties.getDefault().getFunctionByID(getNowFunctionID()), new ArrayList());
        return _shiftingFrom;
    }

    public void setShiftingFrom(ExpressionInterface from)
    {
        moveListeningTo(_shiftingFrom, from);
        _shiftingFrom = from;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The unit: DAY, WEEK, MONTH, QTR, YEAR (and HOUR, MINUTE, SECOND for timestamps). */
    public String getShiftUnit()
    {
        return _shiftUnit;
    }

    public void setShiftUnit(String unit)
    {
        // Null resets the unit to DAY. Other input is upper-cased with Locale.US, so month is
        // stored as MONTH whatever the default locale is.
        _shiftUnit = unit == null ? "DAY" : unit.toUpperCase(Locale.US);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** FORWARD or BACKWARD. */
    public String getShiftDirection()
    {
        return _shiftDirection;
    }

    public void setShiftDirection(String direction)
    {
        // Only the two constants are accepted. Anything else, null included, throws with the value
        // as the message and leaves the field unchanged.
        if (!FORWARD.equals(direction) && !BACKWARD.equals(direction))
            throw new IllegalArgumentException(String.valueOf(direction));
        _shiftDirection = direction;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The number of units to shift by (0 or more). */
    public int getShiftMultiplier()
    {
        return _shiftMultiplier;
    }

    public void setShiftMultiplier(int multiplier)
    {
        // Negative counts throw, so a backward shift has to be given as BACKWARD plus a positive
        // multiplier.
        if (multiplier < 0)
            throw new IllegalArgumentException(String.valueOf(multiplier));
        _shiftMultiplier = multiplier;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** BEGINNING, MIDDLE, END or SAME. */
    public String getAlignment()
    {
        return _alignment;
    }

    public void setAlignment(String alignment)
    {
        // Null resets the alignment to SAME; other input is upper-cased with Locale.US, as for the
        // unit.
        _alignment = alignment == null ? ALIGN_SAME : alignment.toUpperCase(Locale.US);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The signed number of units. */
    public int getSignedShift()
    {
        // BACKWARD with multiplier 3 gives -3; FORWARD with 3 gives 3; a multiplier of 0 gives 0
        // either way.
        return BACKWARD.equals(_shiftDirection) ? -_shiftMultiplier : _shiftMultiplier;
    }

    /**
     * The query text of the value, e.g. INTNX('MONTH', TODAY(), -3, 'BEGINNING'), given the
     * text of the value it shifts from.
     */
    public String generateQueryText(BusinessQuery query, ConnectionType connectionType, String shiftFromValue) throws MetadataException
    {
        // A null or blank start text falls back to the now function call, for example TODAY().
        String from = shiftFromValue == null || shiftFromValue.trim().length() == 0 ? getNowFunctionID() + "()" : shiftFromValue;
        // With unit MONTH (and getInterval giving MONTH), BACKWARD, 3, BEGINNING and no start
        // text, this builds INTNX('MONTH', TODAY(), -3, 'BEGINNING').
        StringBuilder out = new StringBuilder("INTNX('").append(getInterval(_shiftUnit)).append("', ").append(from).append(", ")
            .append(getSignedShift());
        out.append(", '").append(_alignment).append('\'');
        out.append(')');
        return out.toString();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Reads the field rather than getShiftingFrom, so a default now call that has not yet been
        // created is not reported.
        if (_shiftingFrom != null)
            intoList.add(_shiftingFrom);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_shiftUnit == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 43, "AbstractRelativeTimeValueExpression.NoUnit.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _shiftingFrom = (ExpressionInterface) replace(_shiftingFrom, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        AbstractRelativeTimeValueExpression clone = (AbstractRelativeTimeValueExpression) super.clone();
        // The clone gets its own copy of the start expression from cloneReferencedExpression.
        clone._shiftingFrom = cloneReferencedExpression(_shiftingFrom);
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Writes the stored unit and alignment, already upper-cased if they came through the
        // setters. The start expression goes out as the ShiftingFrom related object.
        setAttr(thisElement, "unit", _shiftUnit);
        setAttr(thisElement, "direction", _shiftDirection);
        setIntAttr(thisElement, "multiplier", _shiftMultiplier);
        setAttr(thisElement, "alignment", _alignment);
        writeRelatedObject(_shiftingFrom, thisElement, writingContext, "ShiftingFrom");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String unit = attrsProvider.consumeAttr("unit");
        String direction = attrsProvider.consumeAttr("direction");
        String alignment = attrsProvider.consumeAttr("alignment");
        // Missing attributes fall back to the same defaults as the fields. Unlike the setters,
        // this does not upper-case values, and any direction other than FORWARD, null included,
        // becomes BACKWARD.
        _shiftUnit = unit == null ? "DAY" : unit;
        _shiftDirection = FORWARD.equals(direction) ? FORWARD : BACKWARD;
        // A missing multiplier reads as 0 and is not checked for a negative value.
        _shiftMultiplier = attrsProvider.consumeIntAttr("multiplier", 0);
        _alignment = alignment == null ? ALIGN_SAME : alignment;
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Read under ShiftingFrom, the key that writeDefinition uses.
        _shiftingFrom = (ExpressionInterface) riHolder.consumeObject("ShiftingFrom");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
