package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterValueFormatter;
import com.ralnoro.dataselectors.filters.timebased.TimeCondition;
import com.ralnoro.iquery.metadata.business.BusinessQuery;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the values of filter conditions for display: filter values show their
 * formatted (or, if asked, unformatted) text, relative time values their description
 * ("3 months ago"), dates in the locale's medium style, anything else its text.
 * <p/>
 * As a {@link FilterValueFormatProvider} it hands out the formatter used for a value
 * class, so a caller can adjust it (the relative time formatter comes with the range
 * condition, which a caller can change for the value it formats next).
 */
public class FilterValueFormatter extends Format implements FilterValueFormatProvider
{
    private static final long serialVersionUID = 1L;

    private final Locale locale;
    private final boolean unformatted;
    private final RelativeTimeFilterValueFormatter relativeTimeFormatter;
    private transient BusinessQuery businessQuery;

    static
    {
        // the last and next N periods conditions are declared without their time condition, which
        // DefaultFilterCondition.format needs to word their values as "in the last 3 months"
        ((DefaultFilterCondition) DefaultAdvancedFilterCondition.LAST_N_PERIODS).setCondition(TimeCondition.CONDITION_LAST_N_PERIODS);
        ((DefaultFilterCondition) DefaultAdvancedFilterCondition.NEXT_N_PERIODS).setCondition(TimeCondition.CONDITION_NEXT_N_PERIODS);
    }

    /**
     * @param unformatted true to show the unformatted values of filter values
     */
    public FilterValueFormatter(Locale locale, boolean unformatted)
    {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.unformatted = unformatted;
        this.relativeTimeFormatter = new RelativeTimeFilterValueFormatter(this.locale);
    }

    public static FilterValueFormatter getInstance(Locale locale, boolean unformatted)
    {
        return new FilterValueFormatter(locale, unformatted);
    }

    /** The query the filters belong to. */
    public void setBusinessQuery(BusinessQuery query)
    {
        businessQuery = query;
    }

    public Format getFormatter(Class valueClass)
    {
        if (valueClass != null && RelativeTimeFilterData.class.isAssignableFrom(valueClass))
        {
            relativeTimeFormatter.setFilterCondition(TimeCondition.CONDITION_RANGE);
            return relativeTimeFormatter;
        }
        if (valueClass != null && Date.class.isAssignableFrom(valueClass))
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return this;
    }

    public StringBuffer format(Object value, StringBuffer toAppendTo, FieldPosition pos)
    {
        if (value instanceof FilterValueInterface)
        {
            FilterValueInterface fv = (FilterValueInterface) value;
            Object data = fv.getUnformattedValue();
            if (data instanceof RelativeTimeFilterData)
                return relativeTimeFormatter.format(data, toAppendTo, pos);
            String text = unformatted ? (data == null ? null : data.toString()) : fv.getFormattedValue();
            if (text == null)
                text = unformatted ? fv.getFormattedValue() : (data == null ? null : data.toString());
            return toAppendTo.append(text == null ? "" : text);
        }
        if (value instanceof RelativeTimeFilterData)
            return relativeTimeFormatter.format(value, toAppendTo, pos);
        if (value instanceof Date)
            return toAppendTo.append(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format((Date) value));
        return toAppendTo.append(value == null ? "" : value.toString());
    }

    /** Filter values are only formatted, not parsed: the text is returned as it is. */
    public Object parseObject(String source, ParsePosition pos)
    {
        if (source == null)
            return null;
        String rest = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return rest;
    }
}
