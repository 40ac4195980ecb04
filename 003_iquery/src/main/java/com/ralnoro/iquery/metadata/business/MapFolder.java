/*
 * Tree of folders grouping the business items of an information map. A folder links itself into
 * its parent when constructed, so the tree grows by creating children with their parent. The
 * getters return copies, so contents change only through addItem and removeItem.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder of an information map, holding business items and subfolders.
 */
public class MapFolder
{
    private final String _name;

    private final MapFolder _parent;

    private final List _items = new ArrayList();

    private final List _subfolders = new ArrayList();

    public MapFolder(String name, MapFolder parent)
    {
        _name = name;
        _parent = parent;
        // A null parent makes a root folder.
        if (parent != null)
            parent._subfolders.add(this);
    }

    public String getName()
    {
        return _name;
    }

    public List getSubfolders()
    {
        return new ArrayList(_subfolders);
    }

    public List getItems()
    {
        return new ArrayList(_items);
    }

    public void addItem(BusinessItem item)
    {
        // A repeated item is ignored, so each folder holds an item at most once.
        if (!_items.contains(item))
            _items.add(item);
    }

    public void removeItem(BusinessItem item)
    {
        _items.remove(item);
    }

    /** The folder (this one or below) holding the item, or null. */
    public MapFolder findFolderContaining(BusinessItem item)
    {
        // The search is depth-first: this folder, then each subfolder in creation order, and the
        // first match wins.
        if (_items.contains(item))
            return this;
        for (Iterator it = _subfolders.iterator(); it.hasNext();)
        {
            MapFolder found = ((MapFolder) it.next()).findFolderContaining(item);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The path of the folder from the root, e.g. "/Sales/Regions". */
    public String getDisplayPath()
    {
        // A child of the root named "Sales" gets "/Sales", not "//Sales", and its child "Regions"
        // gets "/Sales/Regions".
        if (_parent == null)
            return "/";
        String parentPath = _parent.getDisplayPath();
        return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + _name;
    }

    public String toString()
    {
        return getDisplayPath();
    }
}
