package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Holds, by relation name, the objects (already read and resolved) that a definition element
 * relates to, and hands them to the object being read.
 */
public class RelatedObjectListsHolder
{
    private final Map _lists = new HashMap();

    public RelatedObjectListsHolder()
    {
    }

    public void addObject(String relationName, Object object)
    {
        List list = (List) _lists.get(relationName);
        if (list == null)
        {
            list = new ArrayList();
            _lists.put(relationName, list);
        }
        list.add(object);
    }

    /** Declares a relation (possibly empty). */
    public void addRelation(String relationName)
    {
        if (!_lists.containsKey(relationName))
            _lists.put(relationName, new ArrayList());
    }

    public boolean hasRelation(String relationName)
    {
        return _lists.containsKey(relationName);
    }

    /** Returns the single object of the relation, or null when there is none. */
    public Object consumeObject(String relationName)
    {
        List list = (List) _lists.remove(relationName);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Returns the objects of the relation (an empty list when there are none). */
    public List consumeObjects(String relationName)
    {
        List list = (List) _lists.remove(relationName);
        return list == null ? new ArrayList() : list;
    }

    /** Returns the objects of the relation, checking that each is of the given type. */
    public List consumeObjects(String relationName, Class type) throws SAXException
    {
        List list = consumeObjects(relationName);
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o != null && type != null && !type.isInstance(o))
                throw new SAXException(IQMetadataResourceBundle.getMessageString("RelatedObjectListsHolder.WrongType.fmt.txt", new Object[] { relationName, o.getClass().getName(), type.getName() }));
        }
        return list;
    }
}
