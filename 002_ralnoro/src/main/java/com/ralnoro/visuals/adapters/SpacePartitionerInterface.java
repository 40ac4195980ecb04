package com.ralnoro.visuals.adapters;

/**
 * Shares a length (the width or height of a container) among partitions
 * (columns or rows) that each have a preferred size.
 */
public interface SpacePartitionerInterface
{
    /**
     * @param preferredSizes the preferred size of each partition
     * @param availableSpace the length to share
     * @param result where the sizes are written (may be preferredSizes itself)
     * @return result
     */
    int[] getPartitionedSpace(int[] preferredSizes, int availableSpace, int[] result);
}
