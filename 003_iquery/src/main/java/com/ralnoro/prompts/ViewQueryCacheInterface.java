package com.ralnoro.prompts;

/**
 * Keeps the values that view queries (the queries that list a prompt's values) returned,
 * so that they are not run again.
 */
public interface ViewQueryCacheInterface {

    /** The values cached for the key, or null. */
    Object getCachedValues(Object key);

    void cacheValues(Object key, Object values);

    void clearCache();
}
