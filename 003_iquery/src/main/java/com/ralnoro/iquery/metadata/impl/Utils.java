package com.ralnoro.iquery.metadata.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers of the model implementation.
 */
public final class Utils
{
    private Utils()
    {
    }

    /** Adds to the first list the elements of the second that it does not hold yet. */
    public static void addButNoDuplicates(List into, List from)
    {
        if (into == null || from == null)
            return;
        for (Iterator it = from.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!into.contains(o))
                into.add(o);
        }
    }

    /**
     * Copies a list of expressions. Sub-expressions are cloned; shared resources (data items,
     * prompts, physical resources) stay shared unless cloneResources is true.
     */
    public static List cloneExpressionList(List expressions, boolean cloneResources) throws CloneNotSupportedException
    {
        if (expressions == null)
            return null;
        List out = new ArrayList(expressions.size());
        for (Iterator it = expressions.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof AbstractModelItem && (cloneResources || !(o instanceof BusinessModelResource)))
                out.add(((AbstractModelItem) o).clone());
            else
                out.add(o);
        }
        return out;
    }

    /**
     * Returns the replacement of current when current is oldResource; otherwise lets current
     * replace the resource inside its own definition (when recursive) and returns current.
     */
    public static Object replaceResource(Object current, BusinessModelResource oldResource,
        BusinessModelResource newResource, BusinessModel model, boolean recursive) throws MetadataException
    {
        if (current == null)
            return null;
        if (current == oldResource)
            return newResource;
        if (recursive && current instanceof AbstractModelItem && !(current instanceof BusinessModelResource))
            ((AbstractModelItem) current).replaceResource(oldResource, newResource, model, true);
        return current;
    }

    /** A null-safe text form; collections are written as "a, b, c". */
    public static String toString(Object o)
    {
        if (o == null)
            return "null";
        if (o instanceof Collection)
        {
            StringBuilder out = new StringBuilder();
            for (Iterator it = ((Collection) o).iterator(); it.hasNext();)
            {
                out.append(toString(it.next()));
                if (it.hasNext())
                    out.append(", ");
            }
            return out.toString();
        }
        if (o instanceof Object[])
        {
            Object[] a = (Object[]) o;
            List l = new ArrayList(a.length);
            for (int i = 0; i < a.length; i++)
                l.add(a[i]);
            return toString(l);
        }
        return o.toString();
    }
}
