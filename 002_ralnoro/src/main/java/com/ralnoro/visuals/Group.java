package com.ralnoro.visuals;

import java.io.Serializable;
import java.util.Vector;

/**
 * A group of components laid out together by {@link RowLayout}, and the rows
 * the layout broke them into.
 */
public class Group implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The components of the group, in order. */
    public Vector components = new Vector();

    /** The rows of the group ({@link Row}s), in order. */
    public Vector rows = new Vector();

    public Group()
    {
    }

    /** Empties the group: its components and its rows. */
    public void removeAllElements()
    {
        components.removeAllElements();
        rows.removeAllElements();
    }
}
