package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * An area of a graph image (in image pixels), with the HTML attributes of its
 * annotation when it is one.
 */
public class DataZone {

    private final Shape shape;
    private String annotationValue;

    public DataZone(Shape shape) {
        this(shape, null);
    }

    public DataZone(Shape shape, String annotationValue) {
        this.shape = shape;
        this.annotationValue = annotationValue;
    }

    public Shape getShape() {
        return shape;
    }

    /** @return HTML attributes of the annotation area (such as href and title), or null */
    public String getAnnotationValue() {
        return annotationValue;
    }

    public void setAnnotationValue(String annotationValue) {
        this.annotationValue = annotationValue;
    }
}
