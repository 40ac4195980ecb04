package com.ralnoro.visuals;

/**
 * The sides a layout can start from or flow towards.
 */
public interface Direction
{
    int LEFT = 1;
    int RIGHT = 2;
    int TOP = 4;
    int BOTTOM = 8;
}
