/*
 * Converts between typed values and the text shown in a Swing formatted field by delegating both
 * directions to a DataTypeInterface with a locale fixed at construction. Parsing wraps any
 * coercion failure as a ParseException, and formatting never returns null.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.MissingValues;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.ValueItem;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.InternationalFormatter;

@SASScope
public class DataTypeFormatter extends InternationalFormatter
{

    /**
     * The data type.
     */
    private DataTypeInterface dataType;

    /**
     * The locale.
     */
    private Locale locale;


    /**
     * Constructor.
     * @param dataType the data type
     */
    public DataTypeFormatter(DataTypeInterface dataType)
    {
        this(dataType, null);
    }

    /**
     * Constructor.
     * @param dataType the data type
     * @param locale the locale, or null for the default locale
     */
    public DataTypeFormatter(DataTypeInterface dataType, Locale locale)
    {
        this.dataType = dataType;
        // A null locale is resolved to the JVM default once, here, so later changes to the default
        // do not affect this formatter.
        if( locale == null )
            locale = Locale.getDefault();
        this.locale = locale;
    }

    public Object stringToValue(String string) throws ParseException
    {
        try
        {
            Object v = dataType.coerceValue(string, locale);
            return v;
        }
        catch( Exception e )
        {
            // Any failure becomes a ParseException at offset 0 with the original kept as its
            // cause.
            ParseException ex = new ParseException(e.getMessage(), 0);
        	ex.initCause(e);
        	throw ex;
        }
    }

    public String valueToString(Object value) throws ParseException
    {
        String s = null;
        if( value instanceof ValueItem )
        {
            s = ((ValueItem)value).getLabel();
        }
        else if( value != null )
        {
            // The value is coerced first, so a MissingValues result gets its own display text.
            Object v = dataType.coerceValue(value, locale);
            if( v instanceof MissingValues )
                s = MissingValues.toDisplayString((MissingValues)v, locale);
            else
                s = dataType.getValueAsString(v, locale);
        }
        // Null input or a null label yields an empty string.
        if( s == null )
            s = "";
        return s;
    }

}
