/*
 * Holds the settings of one highlighting rule as plain string and boolean properties: the measure
 * and condition it tests, a single value and a min/max pair, the style given to matching cells,
 * and an optional image or text with its own styling. Only the id is fixed at construction;
 * everything else is set afterwards through setters that neither validate nor notify anyone. The
 * class is Serializable, so these fields form its serialized form.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import java.io.Serializable;

/**
 * A highlighting rule of an OLAP table.
 */
public class ExceptionHighlightingOLAPRule implements ExceptionHighlightingOLAPRuleInterface, Serializable
{
    /**
     * Kept fixed so serialized rules can still be read while the fields stay compatible; changing
     * it makes previously serialized rules fail to load with InvalidClassException.
     */
    static final long serialVersionUID = 1L;

    /**
     * Has no setter, so it stays as given to the constructor for the rule's lifetime.
     */
    protected String id;
    protected String label;
    protected String measure;
    protected String condition;
    /**
     * The single value and the min/max bounds are stored side by side, each with its own
     * user-defined flag; which of them are used depends on the condition, which this class does
     * not check.
     */
    protected String value;
    protected boolean valueUserDefined;
    protected String minValue;
    protected boolean minValueUserDefined;
    protected String maxValue;
    protected boolean maxValueUserDefined;
    /**
     * Colors, fonts and sizes are kept as strings and never parsed or checked here.
     */
    protected String outlineColor;
    protected String fillColor;
    protected String fontColor;
    protected String font;
    protected String fontSize;
    protected boolean bold;
    protected boolean italic;
    protected boolean underline;
    protected boolean addImage;
    protected boolean addText;
    /**
     * Defaults to "RIGHT"; like the other fields it accepts any string.
     */
    protected String imageTextPosition = "RIGHT";
    protected String image;
    protected String text;
    /**
     * These style the added text, separately from the font fields above that style the cell.
     */
    protected String textFontColor;
    protected String textFont;
    protected String textFontSize;
    protected boolean textBold;
    protected boolean textItalic;
    protected boolean textUnderline;
    /**
     * Held as a string with default "0", not as a number.
     */
    protected String applyToSelectedIndex = "0";
    /**
     * The setter keeps the caller's array itself and the getter returns it, so changes made to
     * that array later show through in the rule.
     */
    protected String[] selectedLevels;

    /**
     * Every other field keeps its default: null for strings, false for booleans, except the two
     * defaulted fields above.
     */
    public ExceptionHighlightingOLAPRule(String id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getMeasure() { return measure; }
    public void setMeasure(String measure) { this.measure = measure; }
    public String getCondition() { return condition; }
    public void setCondition(String condition) { this.condition = condition; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public boolean isValueUserDefined() { return valueUserDefined; }
    public void setValueUserDefined(boolean b) { this.valueUserDefined = b; }
    public String getMinValue() { return minValue; }
    public void setMinValue(String minValue) { this.minValue = minValue; }
    public boolean isMinValueUserDefined() { return minValueUserDefined; }
    public void setMinValueUserDefined(boolean b) { this.minValueUserDefined = b; }
    public String getMaxValue() { return maxValue; }
    public void setMaxValue(String maxValue) { this.maxValue = maxValue; }
    public boolean isMaxValueUserDefined() { return maxValueUserDefined; }
    public void setMaxValueUserDefined(boolean b) { this.maxValueUserDefined = b; }
    public String getOutlineColor() { return outlineColor; }
    public void setOutlineColor(String c) { this.outlineColor = c; }
    public String getFillColor() { return fillColor; }
    public void setFillColor(String c) { this.fillColor = c; }
    public String getFontColor() { return fontColor; }
    public void setFontColor(String c) { this.fontColor = c; }
    public String getFont() { return font; }
    public void setFont(String font) { this.font = font; }
    public String getFontSize() { return fontSize; }
    public void setFontSize(String size) { this.fontSize = size; }
    public boolean isBold() { return bold; }
    public void setBold(boolean b) { this.bold = b; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean b) { this.italic = b; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean b) { this.underline = b; }
    public boolean isAddImage() { return addImage; }
    public void setAddImage(boolean b) { this.addImage = b; }
    public boolean isAddText() { return addText; }
    public void setAddText(boolean b) { this.addText = b; }
    public String getImageTextPosition() { return imageTextPosition; }
    public void setImageTextPosition(String p) { this.imageTextPosition = p; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTextFontColor() { return textFontColor; }
    public void setTextFontColor(String c) { this.textFontColor = c; }
    public String getTextFont() { return textFont; }
    public void setTextFont(String font) { this.textFont = font; }
    public String getTextFontSize() { return textFontSize; }
    public void setTextFontSize(String size) { this.textFontSize = size; }
    public boolean isTextBold() { return textBold; }
    public void setTextBold(boolean b) { this.textBold = b; }
    public boolean isTextItalic() { return textItalic; }
    public void setTextItalic(boolean b) { this.textItalic = b; }
    public boolean isTextUnderline() { return textUnderline; }
    public void setTextUnderline(boolean b) { this.textUnderline = b; }
    public String getApplyToSelectedIndex() { return applyToSelectedIndex; }
    public void setApplyToSelectedIndex(String index) { this.applyToSelectedIndex = index; }
    public String[] getSelectedLevels() { return selectedLevels; }
    public void setSelectedLevels(String[] levels) { this.selectedLevels = levels; }

    /**
     * Falls back to the id when there is no label; with both null, String.valueOf gives the text
     * "null".
     */
    public String toString()
    {
        return (label == null) ? String.valueOf(id) : label;
    }
}
