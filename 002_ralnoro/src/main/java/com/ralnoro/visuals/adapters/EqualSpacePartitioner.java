package com.ralnoro.visuals.adapters;

import java.io.Serializable;

/**
 * Gives the partitions that divide the space equal shares of what the other
 * partitions (kept at their preferred sizes) leave.
 */
public class EqualSpacePartitioner implements SpacePartitionerInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean m_preferredAsMinimum;
    private boolean[] m_partitionsToDivide;
    private int m_minimumSize;

    /**
     * @param preferredAsMinimum when true no dividing partition gets less than its preferred size
     */
    public EqualSpacePartitioner(boolean preferredAsMinimum)
    {
        m_preferredAsMinimum = preferredAsMinimum;
    }

    /** Which partitions share the space (all when not set); the others keep their preferred size. */
    public void setPartitionsToDivide(boolean[] partitionsToDivide)
    {
        m_partitionsToDivide = partitionsToDivide == null ? null : partitionsToDivide.clone();
    }

    /** The smallest size a dividing partition gets. */
    public void setMinimumSize(int minimumSize)
    {
        m_minimumSize = minimumSize;
    }

    private boolean divides(int i)
    {
        return m_partitionsToDivide == null || (i < m_partitionsToDivide.length && m_partitionsToDivide[i]);
    }

    /** The dividing partitions share the space in equal proportions, each at least the minimum size. */
    public int[] getPartitionedSpace(int[] preferredSizes, int availableSpace, int[] result)
    {
        int n = preferredSizes.length;
        double[] proportions = new double[n];
        int[] minimumSizes = new int[n];
        for (int i = 0; i < n; i++)
        {
            proportions[i] = divides(i) ? 1 : -1;
            minimumSizes[i] = m_minimumSize;
        }
        return ProportionalSpacePartitioner.partition(proportions, minimumSizes, null, m_preferredAsMinimum, preferredSizes,
                                                      availableSpace, result);
    }
}
