package com.ralnoro.dataselectors.exceptionhighlighting;

/**
 * A rule that highlights the cells whose measure meets a condition: the test
 * (measure, condition, value or range) and the highlight (colors, font, an image or a text).
 * Values that the user typed are kept in English number format.
 */
public interface ExceptionHighlightingRuleInterface
{
    public String getId();

    public String getLabel();

    public String getMeasure();

    public String getCondition();

    public String getValue();

    public boolean isValueUserDefined();

    public String getMinValue();

    public boolean isMinValueUserDefined();

    public String getMaxValue();

    public boolean isMaxValueUserDefined();

    public String getOutlineColor();

    public String getFillColor();

    public String getFontColor();

    public String getFont();

    public String getFontSize();

    public boolean isBold();

    public boolean isItalic();

    public boolean isUnderline();

    public boolean isAddImage();

    public boolean isAddText();

    /** Where the image or text goes: RIGHT, LEFT or REPLACEMENT. */
    public String getImageTextPosition();

    public String getImage();

    public String getText();

    public String getTextFontColor();

    public String getTextFont();

    public String getTextFontSize();

    public boolean isTextBold();

    public boolean isTextItalic();

    public boolean isTextUnderline();
}
