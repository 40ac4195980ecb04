/*
 * Groups the styles of a graph: a DataElementStyles with its own defaults, and a value text style
 * that the constructor sets to the default font of FontManager and black.
 */
package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.gtk.TextStyle;

import java.awt.Color;

/**
 * The look of a graph: the styles of its data elements and of its value texts.
 */
@SASScope
public class GraphStyle {

    private DataElementStyles dataElementStyles = new DataElementStyles();
    private TextStyle valueTextStyle;

    public GraphStyle() {
        valueTextStyle = new TextStyle();
        valueTextStyle.setFont(FontManager.getDefaultFont());
        valueTextStyle.setColor(Color.black);
    }

    public DataElementStyles getDataElementStyles() {
        return dataElementStyles;
    }

    public void setDataElementStyles(DataElementStyles styles) {
        dataElementStyles = styles;
    }

    /**
     * There is no setter, so callers change the returned TextStyle in place.
     */
    public TextStyle getValueTextStyle() {
        return valueTextStyle;
    }
}
