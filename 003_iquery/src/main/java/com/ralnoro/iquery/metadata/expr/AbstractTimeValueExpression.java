package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;
import com.ralnoro.iquery.metadata.serverprop.ConnectionType;
import com.ralnoro.iquery.util.Logger;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A constant date, time or timestamp. Its value is a java.util.Date; it may also carry the
 * SAS value explicitly (days since 1 January 1960 for dates, seconds since midnight for
 * times, seconds since 1 January 1960 for timestamps), which then wins.
 */
public abstract class AbstractTimeValueExpression extends AbstractExpression
{
    public static final String EVENT_VALUE_CHANGED = "The time value has changed";

    private Date _value;

    private Double _explicitDoubleValue;

    protected AbstractTimeValueExpression()
    {
    }

    protected AbstractTimeValueExpression(Date value)
    {
        _value = value;
    }

    /** A value expression of the type (date, time or timestamp) for the date. */
    public static AbstractTimeValueExpression newValue(Date value, int expressionType)
    {
        // The value must not be null. Any type other than TYPE_TIME or TYPE_TIMESTAMP gives a date
        // expression.
        if (expressionType == TYPE_TIME)
            return new TimeValueExpression(new java.sql.Time(value.getTime()));
        if (expressionType == TYPE_TIMESTAMP)
            return new TimestampValueExpression(new java.sql.Timestamp(value.getTime()));
        return new DateValueExpression(new java.sql.Date(value.getTime()));
    }

    public Date getValue()
    {
        return _value;
    }

    public void setValue(Date value)
    {
        _value = value;
        fireChangeEvent(EVENT_VALUE_CHANGED);
    }

    public Double getExplicitDoubleValue()
    {
        return _explicitDoubleValue;
    }

    public void setExplicitDoubleValue(Double value)
    {
        _explicitDoubleValue = value;
        fireChangeEvent(EVENT_VALUE_CHANGED);
    }

    /** 1 January 1960, midnight: the origin of SAS dates and datetimes. */
    protected static final LocalDateTime SAS_EPOCH = LocalDateTime.of(1960, 1, 1, 0, 0);

    protected static long toMillis(LocalDateTime value)
    {
        // This converts in the JVM's default time zone. The same LocalDateTime therefore gives
        // different millis on machines in different zones.
        return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The java.util.Date of a SAS value of this type. */
    protected abstract Date fromSASValue(double sasValue);

    /** The SAS literal suffix: d, t or dt. */
    protected abstract String getSASLiteralSuffix();

    /** The SimpleDateFormat pattern of the SAS literal. */
    protected abstract String getSASLiteralPattern();

    /** The JDBC escape keyword and pattern: {d '...'}, {t '...'}, {ts '...'}. */
    protected abstract String getJDBCKeyword();

    protected abstract String getJDBCPattern();

    /**
     * The literal of the value in the query language of the connection: a SAS literal such as
     * '01JAN2020'd through a workspace server, a JDBC escape otherwise.
     */
    public String generateQueryText(BusinessQuery query, ConnectionType connectionType) throws MetadataException
    {
        Date value = _value;
        // An explicit SAS value takes precedence over _value. It is converted to a Date of the
        // concrete type first.
        if (_explicitDoubleValue != null)
            value = fromSASValue(_explicitDoubleValue.doubleValue());
        if (value == null)
            throw new MetadataException(getMessageFormatter("AbstractTimeValueExpression.NoValue.txt"));
        // Only JDBC gets the escape syntax. Every other connection type, including a null one,
        // gets the SAS literal.
        if (connectionType == ConnectionType.JDBC)
        {
            SimpleDateFormat f = new SimpleDateFormat(getJDBCPattern(), Locale.US);
            return "{" + getJDBCKeyword() + " '" + f.format(value) + "'}";
        }
        SimpleDateFormat f = new SimpleDateFormat(getSASLiteralPattern(), Locale.US);
        // Upper-casing in Locale.US turns month names into JAN rather than Jan, whatever the
        // default locale.
        return "'" + f.format(value).toUpperCase(Locale.US) + "'" + getSASLiteralSuffix();
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // The expression is unusable only when both the Date and the explicit SAS value are
        // missing.
        if (_value == null && _explicitDoubleValue == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 42, "AbstractTimeValueExpression.NoValue.txt", new String[0]));
    }

    public Object clone() throws CloneNotSupportedException
    {
        AbstractTimeValueExpression clone = (AbstractTimeValueExpression) super.clone();
        // Date is mutable, so it is copied; Date.clone keeps the runtime subclass. The explicit
        // Double is immutable and can be shared.
        clone._value = _value == null ? null : (Date) _value.clone();
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (_value != null)
            setAttr(thisElement, "millis", Long.toString(_value.getTime()));
        if (_explicitDoubleValue != null)
            setAttr(thisElement, "sasValue", _explicitDoubleValue.toString());
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String millis = attrsProvider.consumeAttr("millis");
        String sasValue = attrsProvider.consumeAttr("sasValue");
        try
        {
            // Both attributes are optional, and a missing one reads as null. A malformed number
            // fails the read as a SAXException.
            _value = millis == null ? null : newDate(Long.parseLong(millis));
            _explicitDoubleValue = sasValue == null ? null : Double.valueOf(sasValue);
        }
        catch (NumberFormatException e)
        {
            throw new SAXException(e);
        }
    }

    /** A Date of the concrete type (java.sql.Date, Time or Timestamp). */
    protected abstract Date newDate(long millis);

    public String toString()
    {
        try
        {
            // IOM gives the SAS literal form. The query is not needed for this.
            return generateQueryText(null, ConnectionType.IOM);
        }
        catch (MetadataException e)
        {
            if (Logger.isDebugEnabled(this))
                Logger.debug(e.getLocalizedMessage(), this, e);
            // toString never throws; with no value it returns an empty string.
            return "";
        }
    }
}
