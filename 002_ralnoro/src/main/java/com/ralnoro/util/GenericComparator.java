package com.ralnoro.util;

import com.ralnoro.MissingValues;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Compares values of any kind: nulls and missing values first, numbers by
 * value, dates by time, text by the rules of the default locale, other
 * comparable objects of one class by their own order, anything else by its text.
 */
public class GenericComparator implements Comparator
{
    public static final GenericComparator defaultInstance = new GenericComparator();

    public int compare(Object o1, Object o2)
    {
        if (o1 instanceof ValueItem)
            o1 = ((ValueItem) o1).getValue();
        if (o2 instanceof ValueItem)
            o2 = ((ValueItem) o2).getValue();
        boolean missing1 = o1 == null || o1 instanceof MissingValues;
        boolean missing2 = o2 == null || o2 instanceof MissingValues;
        if (missing1 || missing2)
            return missing1 == missing2 ? 0 : (missing1 ? -1 : 1);
        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        if (o1 instanceof Date && o2 instanceof Date)
            return Long.compare(((Date) o1).getTime(), ((Date) o2).getTime());
        if (o1 instanceof String && o2 instanceof String)
            return Collator.getInstance().compare(o1, o2);
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
            return ((Comparable) o1).compareTo(o2);
        return Collator.getInstance().compare(o1.toString(), o2.toString());
    }
}
