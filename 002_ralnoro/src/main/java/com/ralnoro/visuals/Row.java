package com.ralnoro.visuals;

import java.io.Serializable;

/**
 * A row of a {@link Group}: the components from index <code>start</code>
 * (included) to <code>end</code> (excluded), taking <code>length</code> pixels
 * along the row.
 */
public class Row implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int start;
    public int end;
    public int length;

    public Row(int start, int end, int length)
    {
        this.start = start;
        this.end = end;
        this.length = length;
    }
}
