package com.ralnoro.swing.visuals.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons by name, for actions that name their icons. Icons can be put in the map;
 * other names are loaded as resources relative to a base class and kept.
 */
public class IconMap
{
    protected Map icons = new HashMap();
    protected Class baseClass;

    public IconMap()
    {
        this(null);
    }

    /**
     * @param baseClass the class whose package the icon files are read from, or
     *        <code>null</code> to read them from the class path root
     */
    public IconMap(Class baseClass)
    {
        this.baseClass = baseClass;
    }

    public void putIcon(String name, Icon icon)
    {
        if (icon == null) {
            icons.remove(name);
        }
        else {
            icons.put(name, icon);
        }
    }

    /**
     * Returns the icon with the given name, loading it on first use; <code>null</code>
     * when there is no such icon.
     */
    public Icon getIcon(String name)
    {
        if (name == null) {
            return null;
        }
        Icon icon = (Icon) icons.get(name);
        if (icon == null) {
            URL url = (baseClass != null) ? baseClass.getResource(name)
                                           : IconMap.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
            if (url != null) {
                icon = new ImageIcon(url);
                icons.put(name, icon);
            }
        }
        return icon;
    }
}
