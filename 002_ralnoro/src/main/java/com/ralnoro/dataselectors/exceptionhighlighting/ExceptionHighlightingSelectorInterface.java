package com.ralnoro.dataselectors.exceptionhighlighting;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.TreeModel;

/**
 * The model of the highlighting rule editor: the rules and the choices the editor offers.
 */
public interface ExceptionHighlightingSelectorInterface
{
    /**
     * A choice with a key (the stored value) and the text shown for it.
     */
    public interface KeyValueItemInterface
    {
        public String getKey();

        public String getDisplayValue();
    }

    public void setLocale(Locale locale);

    public boolean isOLAP();

    /** The rules by id. */
    public Map getRules();

    /** Measure unique names to labels. */
    public Map getMeasureNames();

    /** Condition keys to labels. */
    public Map getSupportedConditions();

    /** The color names offered. */
    public List getColors();

    /** The fonts offered ({@link KeyValueItemInterface}), or <code>null</code> for the default fonts. */
    public List getFonts();

    /** The font sizes offered ({@link KeyValueItemInterface}). */
    public List getFontSizes();

    public String getDefaultFont();

    public String getDefaultFontSize();

    /** The image file names offered. */
    public List getImages();

    /** Whether the image names are complete paths (else they are relative to the image location). */
    public boolean isCompleteImagePath();

    /** The levels a rule of an OLAP table can be limited to. */
    public TreeModel getLevelTreeModel();
}
