package com.ralnoro.util.xmlpersist;

import com.ralnoro.util.log.LoggerFactoryInterface;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The state of one writing of objects to XML: the persistence ID given to each
 * object, and which objects are already written (a second use of an object is
 * written as a reference to the first).
 */
public class PromptsWritingContext
{
    /** Attribute holding the class of a written object. */
    public static final String CLASS_ATTRIBUTE = "class";
    /** Attribute holding the persistence ID of a written object. */
    public static final String ID_ATTRIBUTE = "persistenceID";
    /** Attribute of an element that refers to an object written elsewhere. */
    public static final String REF_ATTRIBUTE = "persistenceRef";

    private final Map _ids = new IdentityHashMap();
    private final Map _written = new IdentityHashMap();

    public PromptsWritingContext(Object root, LoggerFactoryInterface loggerFactory)
    {
    }

    /** The persistence ID of the object, given on first request ("P1", "P2", ...). */
    public String getPersistenceID(Object object)
    {
        String id = (String) _ids.get(object);
        if (id == null)
        {
            id = "P" + (_ids.size() + 1);
            _ids.put(object, id);
        }
        return id;
    }

    /** Records that the object is written; false when it already was. */
    public boolean markWritten(Object object)
    {
        return _written.put(object, Boolean.TRUE) == null;
    }
}
