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

    public void setLocation(double xloc, double yloc) {
        x = xloc;
        y = yloc;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
