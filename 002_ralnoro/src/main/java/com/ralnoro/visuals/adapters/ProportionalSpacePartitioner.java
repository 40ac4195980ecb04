package com.ralnoro.visuals.adapters;

import java.io.Serializable;

/**
 * Shares the space among partitions in given proportions. A partition with a
 * negative proportion keeps its preferred size; the others share what is left
 * in the ratio of their proportions (e.g. {0.5, -2, 0.5}: two equal halves
 * around a middle column of its own width).
 */
public class ProportionalSpacePartitioner implements SpacePartitionerInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final double[] m_proportions;
    private final int[] m_minimumSizes;
    private final int[] m_maximumSizes;
    private final boolean m_preferredAsMinimum;

    public ProportionalSpacePartitioner(double[] proportions)
    {
        this(proportions, null, null, false);
    }

    /**
     * @param proportions the share of each partition; negative: its preferred size
     * @param minimumSizes the smallest size of each partition, or null
     * @param maximumSizes the largest size of each partition, or null
     * @param preferredAsMinimum when true no partition gets less than its preferred size
     */
    public ProportionalSpacePartitioner(double[] proportions, int[] minimumSizes, int[] maximumSizes,
                                        boolean preferredAsMinimum)
    {
        m_proportions = proportions == null ? new double[0] : proportions.clone();
        m_minimumSizes = minimumSizes == null ? null : minimumSizes.clone();
        m_maximumSizes = maximumSizes == null ? null : maximumSizes.clone();
        m_preferredAsMinimum = preferredAsMinimum;
    }

    public int[] getPartitionedSpace(int[] preferredSizes, int availableSpace, int[] result)
    {
        return partition(m_proportions, m_minimumSizes, m_maximumSizes, m_preferredAsMinimum, preferredSizes,
                         availableSpace, result);
    }

    private static double proportion(double[] proportions, int i)
    {
        return i < proportions.length ? proportions[i] : -1;
    }

    /** Shares the space in the given proportions (see the class); EqualSpacePartitioner's shares are equal ones. */
    static int[] partition(double[] proportions, int[] minimumSizes, int[] maximumSizes, boolean preferredAsMinimum,
                           int[] preferredSizes, int availableSpace, int[] result)
    {
        int n = preferredSizes.length;
        int[] preferred = preferredSizes.clone();
        if (result == null || result.length < n)
            result = new int[n];
        int fixed = 0;
        double weights = 0;
        int last = -1;
        for (int i = 0; i < n; i++)
        {
            if (proportion(proportions, i) < 0)
            {
                fixed += preferred[i];
            }
            else
            {
                weights += proportion(proportions, i);
                last = i;
            }
        }
        int remaining = Math.max(0, availableSpace - fixed);
        int given = 0;
        for (int i = 0; i < n; i++)
        {
            if (proportion(proportions, i) < 0 || weights <= 0)
            {
                result[i] = preferred[i];
                continue;
            }
            int size = i == last ? remaining - given : (int) Math.floor(remaining * proportion(proportions, i) / weights);
            given += size;
            if (minimumSizes != null && i < minimumSizes.length)
                size = Math.max(size, minimumSizes[i]);
            if (maximumSizes != null && i < maximumSizes.length)
                size = Math.min(size, maximumSizes[i]);
            if (preferredAsMinimum)
                size = Math.max(size, preferred[i]);
            result[i] = Math.max(0, size);
        }
        return result;
    }
}
