/*
 * Holds a font and a color for drawing text, with setters replacing each.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.awt.Font;

/**
 * The font and color of a text.
 */
public class TextStyle {

    private Font font;
    /**
     * The color starts black, while the font stays null until set.
     */
    private Color color = Color.black;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
