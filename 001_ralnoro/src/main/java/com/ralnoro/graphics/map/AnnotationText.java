/*
 * Describes a text map annotation: the string, its x/y anchor, font name, point size (default 8),
 * bold, italic and underline flags, scaling, flip angle, character width and spacing, and two
 * alignment codes. The alignment fields take the ALIGNMENT_ constants, horizontal starting at LEFT
 * and vertical at BASELINE. Every field is a plain value read and written by its own accessor
 * pair.
 */
package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

@SASScope
public class AnnotationText extends MapAnnotation {

    private double x;
    private double y;
    private String text = null;
    private String fontName = null;
    /**
     * These initializers use constants declared further down, which Java allows because they are
     * static final compile-time constants.
     */
    private int horizontalAlignment = ALIGNMENT_LEFT;
    private int verticalAlignment = ALIGNMENT_BASELINE;
    private boolean scaleText = false;
    private double pointSize = 8;
    private boolean italic = false;
    private boolean bold = false;
    private boolean underline = false;
    private double flipAngle = 0;
    /**
     * characterWidth and characterSpacing start at 0.0, the Java default for doubles.
     */
    private double characterWidth;
    private double characterSpacing;
    
    
    /**
     * Codes run 1 to 7 and are shared by both alignment fields. Neither setter checks which codes
     * go in which field or rejects values outside this range.
     */
    public static final int ALIGNMENT_BASELINE = 1; 
    public static final int ALIGNMENT_BOTTOM   = 2;
    public static final int ALIGNMENT_CENTER   = 3;
    public static final int ALIGNMENT_TOP      = 4;
    public static final int ALIGNMENT_LEFT     = 5;
    public static final int ALIGNMENT_RIGHT    = 6;
    public static final int ALIGNMENT_FULL     = 7;
    
    
	/**
	 * Stores t as the text, which may be null. The anchor stays at 0, 0 until setLocation or
	 * setX/setY is called.
	 */
	public AnnotationText(String t) {
		super();
		text = t;
	}

	/**
	 * Text stays null until setText is called.
	 */
	public AnnotationText() {
		super();
	}
	
	
	/**
	 * Sets both coordinates together, with the same effect as setX(xloc) followed by setY(yloc).
	 */
	public void setLocation(double xloc, double yloc)
	{
		this.x = xloc;
		this.y = yloc;
	}

	
	public double getX()
	{
		return x;
	}
	public void setX(double d)
	{
		x = d;
	}
	public double getY()
	{
		return y;
	}
	public void setY(double d)
	{
		y = d;
	}
	public boolean isBold()
	{
		return bold;
	}
	public void setBold(boolean bold)
	{
		this.bold = bold;
	}
	public double getCharacterSpacing()
	{
		return characterSpacing;
	}
	public void setCharacterSpacing(double characterSpacing)
	{
		this.characterSpacing = characterSpacing;
	}
	public double getCharacterWidth()
	{
		return characterWidth;
	}
	public void setCharacterWidth(double characterWidth)
	{
		this.characterWidth = characterWidth;
	}
	public double getFlipAngle()
	{
		return flipAngle;
	}
	public void setFlipAngle(double flipAngle)
	{
		this.flipAngle = flipAngle;
	}
	public String getFontName()
	{
		return fontName;
	}
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}
	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}
	public void setHorizontalAlignment(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
	}
	public boolean isItalic()
	{
		return italic;
	}
	public void setItalic(boolean italic)
	{
		this.italic = italic;
	}
	public double getPointSize()
	{
		return pointSize;
	}
	public void setPointSize(double pointSize)
	{
		this.pointSize = pointSize;
	}
	public boolean isScaleText()
	{
		return scaleText;
	}
	public void setScaleText(boolean scaleText)
	{
		this.scaleText = scaleText;
	}
	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public boolean isUnderline()
	{
		return underline;
	}
	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}
	public int getVerticalAlignment()
	{
		return verticalAlignment;
	}
	public void setVerticalAlignment(int verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
	}

}
