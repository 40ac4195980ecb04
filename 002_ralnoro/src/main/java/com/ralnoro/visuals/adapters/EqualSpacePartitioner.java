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

    public boolean[] getPartitionsToDivide()
    {
        return m_partitionsToDivide == null ? null : m_partitionsToDivide.clone();
    }

    /** The smallest size a dividing partition gets. */
    public void setMinimumSize(int minimumSize)
    {
        m_minimumSize = minimumSize;
    }

    public int getMinimumSize()
    {
        return m_minimumSize;
    }

    private boolean divides(int i)
    {
        return m_partitionsToDivide == null || (i < m_partitionsToDivide.length && m_partitionsToDivide[i]);
    }

    public int[] getPartitionedSpace(int[] preferredSizes, int availableSpace, int[] result)
    {
        int n = preferredSizes.length;
        int[] preferred = preferredSizes.clone();
        if (result == null || result.length < n)
            result = new int[n];
        int fixed = 0;
        int count = 0;
        int last = -1;
        for (int i = 0; i < n; i++)
        {
            if (divides(i))
            {
                count++;
                last = i;
            }
            else
            {
                fixed += preferred[i];
            }
        }
        int remaining = Math.max(0, availableSpace - fixed);
        int share = count == 0 ? 0 : remaining / count;
        for (int i = 0; i < n; i++)
        {
            if (!divides(i))
            {
                result[i] = preferred[i];
                continue;
            }
            int size = i == last ? remaining - share * (count - 1) : share;
            size = Math.max(size, m_minimumSize);
            if (m_preferredAsMinimum)
                size = Math.max(size, preferred[i]);
            result[i] = size;
        }
        return result;
    }
}
