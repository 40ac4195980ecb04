package com.ralnoro.visuals;

/**
 * How a layout sizes its components: each at its own preferred size, or all at one fixed size.
 */
public interface Sizing
{
    int PREFERRED_SIZE = 0;
    int FIXED_SIZE = 1;
}
