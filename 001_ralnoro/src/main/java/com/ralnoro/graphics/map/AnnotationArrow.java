package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

/**
 * An arrow marker drawn at a point of the map, turned by an angle in degrees.
 */
@SASScope
public class AnnotationArrow extends MapAnnotation {

    private double x;
    private double y;
    private double length = 12;
    private double width = 6;
    private double angle = 0;

    public AnnotationArrow() {
        super();
    }

    public AnnotationArrow(double x, double y, double angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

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
