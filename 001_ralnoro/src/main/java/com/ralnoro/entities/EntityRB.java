package com.ralnoro.entities;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class EntityRB extends RBBase
{
    private static EntityRB rb = new EntityRB();

    public EntityRB()
    {
        super("Resources");
    }

    public static String getStringResource(String classKey, String subKey)
    {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale locale)
    {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key)
    {
        return rb._getStringResource(key);
    }

    public static ResourceBundle getResources()
    {
        return rb._getResources();
    }
}
