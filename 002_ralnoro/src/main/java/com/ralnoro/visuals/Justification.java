package com.ralnoro.visuals;

/**
 * How a layout places the components of a row that does not fill it.
 */
public interface Justification
{
    int NO_JUSTIFICATION = 0;
    int JUSTIFY_START = 1;
    int JUSTIFY_END = 2;
    int JUSTIFY_BOTH = 3;
    int JUSTIFY_CENTER = 256;
}
