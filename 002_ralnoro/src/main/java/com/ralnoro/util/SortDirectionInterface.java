package com.ralnoro.util;

/**
 * The sort directions.
 */
public interface SortDirectionInterface
{
    int ASCENDING = 0;
    int DESCENDING = 1;
}
