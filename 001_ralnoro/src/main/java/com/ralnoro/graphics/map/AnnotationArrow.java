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

    public double getLength() {
        return length;
    }

    public double getWidth() {
        return width;
    }

    public double getAngle() {
        return angle;
    }
}
