package com.ralnoro.swing.visuals;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.ValueItem;

import java.util.Locale;

/**
 * Helpers shared by the components that pick values of a data type.
 */
public class ValuePicker
{
    private ValuePicker()
    {
    }

    /**
     * Whether two values are the same value of the data type: equal objects, or the
     * same text once formatted by the data type. Value items compare by their values.
     */
    public static boolean areValuesEqual(Object value1, Object value2, DataTypeInterface dataType, Locale locale)
    {
        if (value1 instanceof ValueItem) {
            value1 = ((ValueItem) value1).getValue();
        }
        if (value2 instanceof ValueItem) {
            value2 = ((ValueItem) value2).getValue();
        }
        if (value1 == value2) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        if (value1.equals(value2)) {
            return true;
        }
        if (dataType == null) {
            return false;
        }
        try {
            Locale l = (locale == null) ? Locale.getDefault() : locale;
            String s1 = dataType.getValueAsString(dataType.coerceValue(value1, l), l);
            String s2 = dataType.getValueAsString(dataType.coerceValue(value2, l), l);
            return s1 != null && s1.equals(s2);
        }
        catch (RuntimeException e) {
            // values that the data type cannot take are not equal
            return false;
        }
    }
}
