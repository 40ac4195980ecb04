package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;

/**
 * A marker symbol drawn at a point of the map.
 */
@SASScope
public class AnnotationMarker extends MapAnnotation {

    public static final int SYMBOL_CIRCLE = 0;
    public static final int SYMBOL_CROSS = 1;
    public static final int SYMBOL_DIAMOND = 2;
    public static final int SYMBOL_SQUARE = 3;
    public static final int SYMBOL_X = 4;

    private int symbol = SYMBOL_CIRCLE;
    private double size = 8;
    private boolean showOutline = false;
    private Color outlineColor = Color.black;
    private double outlineWidth = 1;

    /** @return one of the SYMBOL_ constants */
    public int getSymbol() {
        return symbol;
    }

    public double getSize() {
        return size;
    }

    public boolean isShowOutline() {
        return showOutline;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public double getOutlineWidth() {
        return outlineWidth;
    }
}
