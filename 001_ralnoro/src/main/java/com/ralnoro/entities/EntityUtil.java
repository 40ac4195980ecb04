package com.ralnoro.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for entities.
 */
public final class EntityUtil
{
    private EntityUtil()
    {
    }

    /** A new map for entity data; it takes null keys. */
    public static Map newMap()
    {
        return new HashMap();
    }
}
