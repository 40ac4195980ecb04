package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;

/**
 * Base of the graphics drawn over a map (markers, arrows, lines, polygons and
 * text), placed in map coordinates; markers and arrows at the point x, y.
 */
@SASScope
public abstract class MapAnnotation {

    private double x;
    private double y;
    private Color color = Color.black;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Color getColor() {
        return color;
    }
}
