package com.ralnoro.swing.visuals.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons by name, for actions that name their icons: loaded as resources from
 * the class path on first use and kept.
 */
public class IconMap
{
    protected Map icons = new HashMap();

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
            URL url = IconMap.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
            if (url != null) {
                icon = new ImageIcon(url);
                icons.put(name, icon);
            }
        }
        return icon;
    }
}
