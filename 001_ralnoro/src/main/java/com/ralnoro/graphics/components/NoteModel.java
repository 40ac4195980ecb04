/*
 * Models a graph title or footnote as text plus a TextStyle, with property change support
 * inherited from GraphModel.
 */
package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.gtk.TextStyle;

import java.awt.Color;

/**
 * A title or footnote of a graph: its text and text style.
 */
@SASScope
public class NoteModel extends GraphModel {

    private String text;
    private TextStyle textStyle;

    public NoteModel() {
        // Delegates with null text, so the style still gets the default font and black color.
        this(null);
    }

    public NoteModel(String text) {
        this.text = text;
        textStyle = new TextStyle();
        textStyle.setFont(FontManager.getDefaultFont());
        textStyle.setColor(Color.black);
    }

    public String getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}
