/*
 * Holds a polyline annotation: a list of points plus a line width and a style code, on top of the
 * inherited color.
 */
package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;

/**
 * A line through points (java.awt.geom.Point2D) in map coordinates.
 */
@SASScope
public class AnnotationPolyline extends MapAnnotation {

    private ArrayList points = new ArrayList();
    private double width = 1;
    private int style = 6;

    /**
     * Returns the field itself, so callers add or remove points by changing this list; the class
     * has no other way to set them.
     */
    public ArrayList getPoints() {
        return points;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
