/*
 * Holds the colors used to style graph data elements: the start, neutral and end colors of a three
 * color ramp for continuous fills, an outline line style, and fill styles for values under and
 * over the range. Every field has a non-null default. Each getter returns the stored object, so
 * changing a returned LineStyle or FillStyle changes this instance's style. LineStyle and
 * FillStyle are small mutable holders of one color each.
 */
package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;

/**
 * Colors of the data elements of a graph: the three color ramp of continuous
 * fills, the outlines, and the fills of values below or above the range.
 */
@SASScope
public class DataElementStyles {

    /**
     * These are the default ramp colors, lightest at the start and darkest at the end.
     */
    private Color continuousFillThreeColorStartColor = new Color(239, 243, 255);
    private Color continuousFillThreeColorNeutralColor = new Color(107, 174, 214);
    private Color continuousFillThreeColorEndColor = new Color(8, 69, 148);
    private LineStyle outlineLineStyle = new LineStyle(new Color(96, 96, 96));
    /**
     * The underflow and overflow fills are separate FillStyle objects, so setting one color never
     * alters the other.
     */
    private FillStyle underFlowFillStyle = new FillStyle(new Color(255, 255, 191));
    private FillStyle overFlowFillStyle = new FillStyle(new Color(165, 0, 38));

    public Color getContinuousFillThreeColorStartColor() {
        return continuousFillThreeColorStartColor;
    }

    /**
     * Accepts null without a check, and the default color is then lost.
     */
    public void setContinuousFillThreeColorStartColor(Color c) {
        continuousFillThreeColorStartColor = c;
    }

    public Color getContinuousFillThreeColorNeutralColor() {
        return continuousFillThreeColorNeutralColor;
    }

    public void setContinuousFillThreeColorNeutralColor(Color c) {
        continuousFillThreeColorNeutralColor = c;
    }

    public Color getContinuousFillThreeColorEndColor() {
        return continuousFillThreeColorEndColor;
    }

    public void setContinuousFillThreeColorEndColor(Color c) {
        continuousFillThreeColorEndColor = c;
    }

    public LineStyle getOutlineLineStyle() {
        return outlineLineStyle;
    }

    public void setOutlineLineStyle(LineStyle style) {
        outlineLineStyle = style;
    }

    public FillStyle getUnderFlowFillStyle() {
        return underFlowFillStyle;
    }

    public void setUnderFlowFillStyle(FillStyle style) {
        underFlowFillStyle = style;
    }

    public FillStyle getOverFlowFillStyle() {
        return overFlowFillStyle;
    }

    public void setOverFlowFillStyle(FillStyle style) {
        overFlowFillStyle = style;
    }

    /** The color of a line. */
    public static class LineStyle {
        private Color color;

        /**
         * Keeps the color as given, null included.
         */
        public LineStyle(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    /** The color of a solid fill. */
    public static class FillStyle {
        private Color solidFillColor;

        public FillStyle(Color solidFillColor) {
            this.solidFillColor = solidFillColor;
        }

        public Color getSolidFillColor() {
            return solidFillColor;
        }

        public void setSolidFillColor(Color color) {
            solidFillColor = color;
        }
    }
}
