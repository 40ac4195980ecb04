/*
 * Holds an arrow annotation's shape as plain properties, on top of the location and color it
 * inherits from MapAnnotation. The setters store each value as given, with no range checks.
 */
package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

/**
 * An arrow marker drawn at a point of the map, turned by an angle in degrees.
 */
@SASScope
public class AnnotationArrow extends MapAnnotation {

    private double length = 12;
    private double width = 6;
    private double angle = 0;

    public AnnotationArrow() {
        super();
    }

    /**
     * Sets the location through the inherited setLocation, while length and width keep their
     * defaults of 12 and 6.
     */
    public AnnotationArrow(double x, double y, double angle) {
        setLocation(x, y);
        this.angle = angle;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
