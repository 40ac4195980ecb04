package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;

/**
 * Base of the graphics drawn over a map (markers, arrows, lines, polygons and
 * text), placed in map coordinates.
 */
@SASScope
public abstract class MapAnnotation {

    private Color color = Color.black;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
