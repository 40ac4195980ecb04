package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder of an information map, holding business items and subfolders.
 */
public class MapFolder
{
    private final String m_name;

    private final MapFolder m_parent;

    private final List m_items = new ArrayList();

    private final List m_subfolders = new ArrayList();

    public MapFolder(String name, MapFolder parent)
    {
        m_name = name;
        m_parent = parent;
        if (parent != null)
            parent.m_subfolders.add(this);
    }

    public String getName()
    {
        return m_name;
    }

    public List getSubfolders()
    {
        return new ArrayList(m_subfolders);
    }

    public List getItems()
    {
        return new ArrayList(m_items);
    }

    public void addItem(BusinessItem item)
    {
        if (!m_items.contains(item))
            m_items.add(item);
    }

    public void removeItem(BusinessItem item)
    {
        m_items.remove(item);
    }

    /** The folder (this one or below) holding the item, or null. */
    public MapFolder findFolderContaining(BusinessItem item)
    {
        if (m_items.contains(item))
            return this;
        for (Iterator it = m_subfolders.iterator(); it.hasNext();)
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
        if (m_parent == null)
            return "/";
        String parentPath = m_parent.getDisplayPath();
        return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + m_name;
    }

    public String toString()
    {
        return getDisplayPath();
    }
}
