/*
 * Measures and paints a legend whose rows are read by index from the labels, colors and
 * markerTypes vectors, with the label count setting the number of rows. getPreferredSize and paint
 * both call fitLabelFont, which shrinks the label font one point at a time and measures each try
 * with layoutSize. layoutSize and paint use the same padding, swatch size, row height and render
 * context, so the size that is measured is the size that gets drawn. Title and label fonts come
 * from their TextStyle, and FontManager fonts stand in when a style has none.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gl.CustomMarkerInterface;
import com.ralnoro.graphics.util.gtk.ColorVector;
import com.ralnoro.graphics.util.gtk.NumericVector;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * A legend: one entry per label, a color swatch (or the custom marker of its
 * marker type) and the label, under an optional title. Connect the
 * {@link #labels}, {@link #colors} and {@link #markerTypes} vectors to vectors
 * holding the entries; a marker type of -1 (or none) draws a plain swatch.
 * The labels shrink, down to the minimum label font size, to fit the size
 * the legend is given.
 */
public class Legend {

    /**
     * PAD is the margin on every side, and GAP is the space after the swatch and below the title;
     * layoutSize and paint must agree on these.
     */
    private static final int PAD = 6;
    private static final int SWATCH_W = 16;
    private static final int SWATCH_H = 11;
    private static final int GAP = 6;
    /**
     * A render context with no transform, so text can be measured without a Graphics and gives the
     * same result in getPreferredSize and paint.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** The entry labels. */
    public final StringVector labels = new StringVector();
    /** The entry colors. */
    public final ColorVector colors = new ColorVector();
    /** The entry marker types (-1: plain swatch). */
    public final NumericVector markerTypes = new NumericVector();
    /** The title. */
    public final Text title = new Text();

    private final LegendStyle style = new LegendStyle();

    public LegendStyle getStyle() {
        return style;
    }

    /**
     * @param max the largest size, or null
     * @return the size the legend needs with the largest label font that fits in max
     */
    public Dimension getPreferredSize(Dimension max) {
        // With a null max, fitLabelFont returns the style's font unshrunk.
        return layoutSize(fitLabelFont(max));
    }

    /**
     * Paints the legend in a width x height area at the origin.
     * @param channel holds the custom markers, or null
     */
    public void paint(Graphics g, int width, int height, Channel channel) {
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        if (style.isBackgroundOn()) {
            g.setColor(style.getBackgroundColor());
            g.fillRect(0, 0, width, height);
        }
        if (style.isBorderOn()) {
            g.setColor(style.getBorderColor());
            // Drawing one pixel short keeps the right and bottom edges inside the area.
            g.drawRect(0, 0, width - 1, height - 1);
        }
        int y = PAD;
        if (isTitleShown()) {
            Font tf = titleFont();
            g.setFont(tf);
            g.setColor(colorOf(style.getTitleStyle()));
            LineMetrics lm = tf.getLineMetrics(title.getValue(), FRC);
            g.drawString(title.getValue(), PAD, y + Math.round(lm.getAscent()));
            // y moves down by the same title height plus GAP that layoutSize adds.
            y += Math.round(lm.getHeight()) + GAP;
        }
        // The fit is checked against the whole area, including the title, because layoutSize
        // counts the title's height.
        Font lf = fitLabelFont(new Dimension(width, height));
        int rowHeight = rowHeight(lf);
        g.setFont(lf);
        LineMetrics lm = lf.getLineMetrics("Xg", FRC);
        for (int i = 0; i < labels.size(); i++) {
            // A label with no color entry is drawn in gray: with 3 labels and 2 colors, the third
            // is gray.
            Color c = i < colors.size() ? colors.getValue(i) : Color.gray;
            int swatchY = y + (rowHeight - SWATCH_H) / 2;
            CustomMarkerInterface marker = null;
            if (channel != null && i < markerTypes.size()) {
                // The double is cast to int; a type of -1 gives index -1001 in Channel, so the
                // channel returns null and a plain swatch is drawn.
                marker = channel.getCustomMarker((int) markerTypes.getValue(i));
            }
            if (marker != null) {
                marker.paint(g, c, Color.black, PAD + 1, swatchY, SWATCH_W, SWATCH_H);
            } else {
                g.setColor(c);
                g.fillRect(PAD, swatchY, SWATCH_W, SWATCH_H);
                g.setColor(Color.darkGray);
                // drawRect covers one more pixel in each direction than fillRect, so the outline
                // frames the fill.
                g.drawRect(PAD, swatchY, SWATCH_W, SWATCH_H);
            }
            g.setColor(colorOf(style.getLabelStyle()));
            String s = labels.getValue(i);
            if (s != null) {
                // This centers the text in the row: with rowHeight 15, ascent 11 and descent 3,
                // the result is round(11.5) = 12 below y.
                int baseline = y + Math.round((rowHeight + lm.getAscent() - lm.getDescent()) / 2);
                g.drawString(s, PAD + SWATCH_W + GAP, baseline);
            }
            // A null label still takes a row, as it does in layoutSize.
            y += rowHeight;
        }
    }

    private boolean isTitleShown() {
        // An empty or null title takes no space and is not drawn.
        return style.isTitleOn() && title.getValue() != null && title.getValue().length() > 0;
    }

    private Font titleFont() {
        Font f = style.getTitleStyle().getFont();
        return f != null ? f : FontManager.getFont(null, Font.BOLD, FontManager.DEFAULT_SIZE);
    }

    private Font labelFont() {
        Font f = style.getLabelStyle().getFont();
        return f != null ? f : FontManager.getDefaultFont();
    }

    private static Color colorOf(TextStyle ts) {
        return ts.getColor() != null ? ts.getColor() : Color.black;
    }

    /** @return the label font, made smaller (not below the minimum size) until the legend fits */
    private Font fitLabelFont(Dimension max) {
        Font f = labelFont();
        if (max == null) {
            return f;
        }
        // The minimum is capped at the current size, so a font already below the minimum is never
        // shrunk. With size 11 and minimum 6, there are at most five steps, and size 6 is returned
        // even when it still does not fit.
        int minSize = Math.min(style.getMinimumLabelFontSize(), f.getSize());
        while (f.getSize() > minSize) {
            Dimension d = layoutSize(f);
            if (d.width <= max.width && d.height <= max.height) {
                break;
            }
            // deriveFont keeps the family and style, and changes only the size.
            f = f.deriveFont((float) (f.getSize() - 1));
        }
        return f;
    }

    private static int rowHeight(Font f) {
        LineMetrics lm = f.getLineMetrics("Xg", FRC);
        // The row is at least the swatch height plus 4 (15); a 13.8 line height gives 14 + 3 = 17.
        return Math.max(SWATCH_H + 4, (int) Math.ceil(lm.getHeight()) + 3);
    }

    private Dimension layoutSize(Font labelFont) {
        int width = 0;
        int height = PAD;
        if (isTitleShown()) {
            Font tf = titleFont();
            // The width starts as the title's width; each label row then competes with it as
            // swatch, gap and text.
            width = (int) Math.ceil(tf.getStringBounds(title.getValue(), FRC).getWidth());
            height += Math.round(tf.getLineMetrics(title.getValue(), FRC).getHeight()) + GAP;
        }
        for (int i = 0; i < labels.size(); i++) {
            String s = labels.getValue(i);
            int w = SWATCH_W + GAP + (s == null ? 0 : (int) Math.ceil(labelFont.getStringBounds(s, FRC).getWidth()));
            width = Math.max(width, w);
        }
        // With no title and 3 rows of 15, the height is 6 + 45 + 6 = 57.
        height += labels.size() * rowHeight(labelFont) + PAD;
        return new Dimension(width + 2 * PAD, height);
    }

    /** A text value of the legend (its title). */
    public static class Text {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /** How the legend looks. */
    public static class LegendStyle {
        private boolean backgroundOn = false;
        private Color backgroundColor = Color.white;
        private boolean borderOn = true;
        private Color borderColor = Color.black;
        private boolean titleOn = true;
        private TextStyle labelStyle = new TextStyle();
        private TextStyle titleStyle = new TextStyle();
        private int minimumLabelFontSize = 6;

        public boolean isBackgroundOn() {
            return backgroundOn;
        }

        public void setBackgroundOn(boolean b) {
            backgroundOn = b;
        }

        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(Color c) {
            backgroundColor = c;
        }

        public boolean isBorderOn() {
            return borderOn;
        }

        public void setBorderOn(boolean b) {
            borderOn = b;
        }

        public Color getBorderColor() {
            return borderColor;
        }

        public boolean isTitleOn() {
            return titleOn;
        }

        public void setTitleOn(boolean b) {
            titleOn = b;
        }

        public TextStyle getLabelStyle() {
            return labelStyle;
        }

        public void setLabelStyle(TextStyle ts) {
            labelStyle = ts;
        }

        public TextStyle getTitleStyle() {
            return titleStyle;
        }

        public int getMinimumLabelFontSize() {
            return minimumLabelFontSize;
        }

        public void setMinimumLabelFontSize(int size) {
            minimumLabelFontSize = size;
        }
    }
}
