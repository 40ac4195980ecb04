package com.ralnoro.prompts;

/**
 * Keeps the values that view queries (the queries that list a prompt's values) returned,
 * so that they are not run again.
 */
public interface ViewQueryCacheInterface {
}
