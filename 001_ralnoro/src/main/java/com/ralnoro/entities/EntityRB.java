/*
 * Looks up entity string resources through one shared instance built with the name Resources.
 */
package com.ralnoro.entities;

import com.ralnoro.util.RBBase;

public final class EntityRB extends RBBase
{
    private static EntityRB rb = new EntityRB();

    public EntityRB()
    {
        super("Resources");
    }

    public static String getStringResource(String classKey, String subKey)
    {
        // The lookup key is classKey followed directly by subKey, with no separator.
        return rb._getStringResource(classKey + subKey);
    }
}
