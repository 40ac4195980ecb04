// Stand-in for a folder of the SAS metadata server: holds the items a caller registered in it.
package com.ralnoro.services.information.metadata;

import java.util.ArrayList;
import java.util.List;

public class Folder implements FolderInterface {

    private final String m_path;
    private final List m_entries = new ArrayList();

    public Folder(String path) {
        m_path = path;
    }

    /** Registers an item under a name and a type; an item of the same name and type is replaced. */
    public synchronized void addItem(String name, String type, Object item) {
        removeItem(name, type);
        m_entries.add(new Object[] { name, type, item });
    }

    public synchronized boolean removeItem(String name, String type) {
        for (int i = 0; i < m_entries.size(); i++) {
            Object[] entry = (Object[]) m_entries.get(i);
            if (entry[0].equals(name) && entry[1].equals(type)) {
                m_entries.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized Object getItemByType(String name, String type) {
        for (int i = 0; i < m_entries.size(); i++) {
            Object[] entry = (Object[]) m_entries.get(i);
            if (entry[0].equals(name) && entry[1].equals(type))
                return entry[2];
        }
        return null;
    }

    public synchronized List getItemsByType(String type) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < m_entries.size(); i++) {
            Object[] entry = (Object[]) m_entries.get(i);
            if (type == null || entry[1].equals(type))
                items.add(entry[2]);
        }
        return items;
    }

    public String toString() {
        return m_path + "(Folder)";
    }
}
