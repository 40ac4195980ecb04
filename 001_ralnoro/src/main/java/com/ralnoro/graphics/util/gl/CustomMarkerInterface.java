package com.ralnoro.graphics.util.gl;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A marker drawn by the application, registered with a {@link Channel}.
 */
public interface CustomMarkerInterface {

    /**
     * Paints the marker in the rectangle.
     * @param g where to paint
     * @param color the fill color
     * @param edgeColor the edge color
     * @param x left
     * @param y top
     * @param w width
     * @param h height
     */
    void paint(Graphics g, Color color, Color edgeColor, int x, int y, int w, int h);
}
