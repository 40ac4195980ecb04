/*
 * Describes a marker annotation as plain properties: which symbol to draw, its size, and an
 * optional outline with its own color and width. These sit on top of the location and color
 * inherited from MapAnnotation.
 */
package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;

/**
 * A marker symbol drawn at a point of the map.
 */
@SASScope
public class AnnotationMarker extends MapAnnotation {

    /**
     * These are the symbol codes kept in symbol. setSymbol accepts any int, so a value outside 0
     * to 4 is stored unchanged.
     */
    public static final int SYMBOL_CIRCLE = 0;
    public static final int SYMBOL_CROSS = 1;
    public static final int SYMBOL_DIAMOND = 2;
    public static final int SYMBOL_SQUARE = 3;
    public static final int SYMBOL_X = 4;

    private int symbol = SYMBOL_CIRCLE;
    private double size = 8;
    /**
     * The outline is off by default, and outlineColor and outlineWidth keep their values while it
     * is off.
     */
    private boolean showOutline = false;
    private Color outlineColor = Color.black;
    private double outlineWidth = 1;

    public AnnotationMarker() {
        super();
    }

    /**
     * Places the marker through setLocation, while symbol, size and outline keep their defaults.
     */
    public AnnotationMarker(double x, double y) {
        setLocation(x, y);
    }

    /** @return one of the SYMBOL_ constants */
    public int getSymbol() {
        return symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isShowOutline() {
        return showOutline;
    }

    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    public double getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(double outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
}
