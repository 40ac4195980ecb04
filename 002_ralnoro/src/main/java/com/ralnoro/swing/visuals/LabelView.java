package com.ralnoro.swing.visuals;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.Constants;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.LabelUI;

/**
 * An extension of <code>JLabel</code> that is readonly and has functionality common to
 * <code>Container</code> controls.
 */


@com.ralnoro.codepolicy.SASScope( {"ALL"})
public class LabelView extends JLabel implements
    SwingConstants,
        Constants {

    /**
     * returns the ExtendedBeanInfo
     *
     * @return ExtendedBeanInfo object
     */
    public static ExtendedBeanInfo getExtendedBeanInfo() {
        String propertyMetadata[][][] =
            { { { "Name", "orientation" },
            { "Property editor class",
            "com.ralnoro.beans.editors._SwingConstantsOrientationEditor" } },
            { { "Name", "verticalAlignment" },
            { "Property editor class",
            "com.ralnoro.beans.editors._ConstantsVerticalAlignmentEditor" } },
            { { "Name", "verticalTextPosition" },
            { "Property editor class",
            "com.ralnoro.beans.editors._ConstantsVerticalAlignmentEditor" } },
            { { "Name", "horizontalAlignment" },
            { "Property editor class",
            "com.ralnoro.beans.editors._ConstantsHorizontalAlignmentEditor" } },
            { { "Name", "horizontalTextPosition" },
            { "Property editor class",
            "com.ralnoro.beans.editors._ConstantsHorizontalAlignmentEditor" } } };
        ExtendedBeanInfo ebi = new ExtendedBeanInfo();
        ebi.propertyMetadata = propertyMetadata;
        return ebi;
    }

    /**
     * UI Class ID String.
     */
    private static final String uiClassID = "LabelViewUI";

    /**
     * Alignment mode.
     */
    protected int alignmentMode;

    /**
     * Specifies if the content should be clipped.
     */
    protected boolean clipped;

    /**
     * Text orientation.
     */
    protected int orientation;

    /**
     * Specifies if the lines should be wrapped.
     */
    protected boolean lineWrap;

    /**
     * Specifies if the content should be wrapped at words.
     */
    protected boolean wordWrap;

    /**
     * Line gap.
     */
    protected int lineGap;

    /**
     * The preferred span size.
     */
    protected Dimension preferredSpanSize;

    /**
     * The tab size.
     */
    protected int tabSize;

    /**
     * The leading content offset.
     */
    protected int leadingContentOffset;

    /**
     * The top content offset.
     */
    protected int topContentOffset;

    /**
     * A flag indiating whether or not tab characters should be replaced with whitespace.
     */
    protected boolean replaceTab;

    /**
     * A flag indiating whether or not newline characters should be replaced with whitespace.
     */
    protected boolean replaceNewline;

    /**
     * The alignment mode indicating the content should be aligned within each line.
     */
    public static final int INDIVIDUAL = 1;

    /**
     * The alignment mode indicating the content should be aligned as a block of text.
     */
    public static final int BLOCK = 2;

    /**
     * The alignment mode indicating the text should be justified through the entire span
     * of the viewing area.
     */
    public static final int SPAN_FILL = -101;

    private Component linkedComponent;

    private int minWrapWidth;

    /**
     * Returns the linked component.
     */
    @com.ralnoro.codepolicy.SASScope
    public Component getLinkedComponent() {
        return linkedComponent;
    }

    /**
     * Associates a component with this label.
     */
    @com.ralnoro.codepolicy.SASScope
    public void setLinkedComponent(Component linkedComponent) {
        this.linkedComponent = linkedComponent;
    }

    /**
     * Returns the minimum wrap width if any.
     */
    @com.ralnoro.codepolicy.SASScope
    public int getMinimumWrapWidth() {
        return minWrapWidth;
    }

    /**
     * Sets the minimum width of the viewing area to wrap the text.
     */
    @com.ralnoro.codepolicy.SASScope
    public void setMinimumWrapWidth(int minWrapWidth) {
        this.minWrapWidth = minWrapWidth;
    }

    /**
     * Creates a view with the given text, image and horizontal alignment.
     **/
    public LabelView(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        initializeLocalVars();
    }

    /**
     * Creates a view with the given text and alignment
     * and with no specific image.
     **/
    public LabelView(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    /**
     * Creates a view with the given text, leading-aligned,
     * and with no specific image.
     **/
    public LabelView(String text) {
        this(text, null, 10);
    }

    /**
     * Creates a view with the given image and alignment and
     * with no text.
     **/
    public LabelView(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    /**
     * Creates a view with the given image, centered horizontally,
     * and with no text.
     **/
    public LabelView(Icon image) {
        this(null, image, 0);
    }

    /**
     * Create a view with no text or image, leading-aligned.
     **/
    public LabelView() {
        this("", null, 10);
    }

    /**
     * The sole purpose of this is so the LabelView UI
     * is loaded.
     **/
    public void updateUI() {
        if (!UIManager.getDefaults().contains("LabelViewUI")) {
            UIManager.put("LabelViewUI", "com.ralnoro.swing.visuals.BasicLabelViewUI");
        }
        setUI((javax.swing.plaf.LabelUI)UIManager.getUI(this));

    }

    /**
     * Returns the UI class id. We hook up to our on LabelUI.
     **/
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Initializes local variables.
     **/
    protected void initializeLocalVars() {
        alignmentMode = INDIVIDUAL;
        clipped = true;
        orientation = javax.swing.SwingConstants.HORIZONTAL;
        lineWrap = true;
        wordWrap = true;
        lineGap = 0;
        preferredSpanSize = new Dimension(-1, -1);
        tabSize = 8;
        leadingContentOffset = 0;
        topContentOffset = 0;
        replaceTab = true;
        replaceNewline = true;

    }

    public int getAlignmentMode() {
        return alignmentMode;
    }

    public void setAlignmentMode(int newValue) {
        if (newValue != alignmentMode) {
            int oldValue = alignmentMode;
            alignmentMode = newValue;
            firePropertyChange("alignmentMode", oldValue, newValue);
            revalidate();
            repaint();
        }
    }

    public boolean isClipped() {
        return clipped;
    }

    public void setClipped(boolean newValue) {
        if (newValue != clipped) {
            boolean oldValue = clipped;
            clipped = newValue;
            firePropertyChange("clipped", oldValue, newValue);
            revalidate();
            repaint();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int newValue) {
        if (newValue != orientation) {
            if (newValue != javax.swing.SwingConstants.HORIZONTAL && newValue != javax.swing.SwingConstants.VERTICAL)
                throw new IllegalArgumentException();
            int oldValue = orientation;
            orientation = newValue;
            firePropertyChange("orientation", oldValue, newValue);
            revalidate();
            repaint();
        }
    }

    public int getGapBetweenLines() {
        return lineGap;
    }

    public void setGapBetweenLines(int newValue) {
        if (newValue != lineGap) {
            int oldValue = lineGap;
            lineGap = newValue;
            firePropertyChange("gapBetweenLines", oldValue, lineGap);
            revalidate();
            repaint();
        }
    }

    public int getLeadingContentOffset() {
        return leadingContentOffset;
    }

    public void setLeadingContentOffset(int newValue) {
        if (newValue != leadingContentOffset) {
            int oldValue = leadingContentOffset;
            leadingContentOffset = newValue;
            firePropertyChange("leadingContentOffset", oldValue, leadingContentOffset);
            revalidate();
            repaint();
        }
    }

    public int getTopContentOffset() {
        return topContentOffset;
    }

    public void setTopContentOffset(int newValue) {
        if (newValue != topContentOffset) {
            int oldValue = topContentOffset;
            topContentOffset = newValue;
            firePropertyChange("topContentOffset", oldValue, topContentOffset);
            revalidate();
            repaint();
        }
    }

    /**
     * Sets the line-wrapping policy of the text view. If set
     * to true the lines will be wrapped if they are too long
     * to fit within the allocated width.  If set to false lines will be wrapped
     * to a beck point. By default this property is
     * true.
     *
     * @param wrap indicates if lines should be wrapped at
     *  the views width
     * @see #getLineWrap
     */
    public void setLineWrap(boolean wrap){
        if (lineWrap != wrap) {
            boolean old = lineWrap;
            lineWrap = wrap;
            firePropertyChange("lineWrap", old, lineWrap);
            revalidate();
            repaint();
        }
    }

    /**
     * Gets the line-wrapping policy of the text view. If true the lines
     * will be wrapped if they are too long to fit within the allocated
     * width. If set to false lines will be wrapped
     * to a beck point.  By default this property is true.
     *
     * @return the value of the <code>lineWrap</code> property
     * @see #setLineWrap
     */
    public boolean getLineWrap(){
        return lineWrap;
    }

    /**
     * Sets the style of wrapping used if the text view is
     * wrapping lines.  If set to true the lines will be
     * wrapped at word boundaries (whitespace) if they are too
     * long to fit within the allocated width.  If set
     * to false, the lines will be
     * wrapped at character boundaries.  By default this
     * property is true.
     *
     * @see #getWrapStyleWord
     */
    public void setWrapStyleWord(boolean word){
        if (wordWrap != word) {
            boolean old = wordWrap;
            wordWrap = word;
            firePropertyChange("wrapStyleWord", old, wordWrap);
            revalidate();
            repaint();
        }
    }

    /**
     * Gets the style of wrapping used if the text view is
     * wrapping lines.  If  set to true the lines will be
     * wrapped at word boundaries (whitespace) if they are too
     * long to fit within the allocated width.  If set
     * to false, the lines will be
     * wrapped at character boundaries.  By default this
     * property is true.
     *
     * @return the value of the <code>wordWrap</code> property
     * @see #setWrapStyleWord
     */
    public boolean getWrapStyleWord(){
        return wordWrap;
    }

    public void setPreferredSpanSize(Dimension newSize) {
        if (newSize.width != preferredSpanSize.width
            || newSize.height != preferredSpanSize.height) {
            Dimension oldValue = preferredSpanSize;
            preferredSpanSize = newSize;
            firePropertyChange("preferredSpanSize", oldValue, preferredSpanSize);
            revalidate();
            repaint();
        }
    }

    public Dimension getPreferredSpanSize() {
        return preferredSpanSize;
    }

    public int getTabSize() {
        return tabSize;
    }

    public void setTabSize(int newValue) {
        if (newValue != tabSize) {
            int oldValue = tabSize;
            tabSize = newValue;
            firePropertyChange("tabSize", oldValue, tabSize);
            revalidate();
            repaint();
        }
    }



    protected int checkVerticalKey(int key, String message) {
        if (key != 1 && key != 0
            && key != 3
            && key != 5
            && key != 6)
            throw new IllegalArgumentException(message);
        return key;
    }

    protected int checkHorizontalKey(int key, String message) {
        if (key != 2
            && key != 0
            && key != 4
            && key != 10
            && key != 11
            && key != 7
            && key != 8
            && key != 12
            && key != 13)
            throw new IllegalArgumentException(message);
        return key;
    }

    public int getVerticalAlignment() {
        return super.getVerticalAlignment();
    }

    /**
     * Sets the vertical alignment of the view's contents.
     *
     * @param alignment the new vertical alignment
     */
    public void setVerticalAlignment(int alignment) {
        super.setVerticalAlignment(alignment);
    }

    public int getHorizontalAlignment() {
        return super.getHorizontalAlignment();
    }

    /**
     * Sets the horizontal alignment of the view's contents.
     */
    public void setHorizontalAlignment(int alignment) {
        super.setHorizontalAlignment(alignment);
    }

    /**
     * A convenience accessor for the <code>verticalTextPosition</code> property.
     */
    public int getVerticalTextPosition() {
        return super.getVerticalTextPosition();
    }

    /**
     * Sets the vertical position of the view's text, relative to the image.
     */
    public void setVerticalTextPosition(int textPosition) {
        super.setVerticalTextPosition(textPosition);
    }

    public int getHorizontalTextPosition() {
        return super.getHorizontalTextPosition();
    }

    /**
     * Sets the horizontal position of the text, relative to the image.
     * The allowable values are:
     * {@link com.ralnoro.swing.Constants#LEFT},
     * {@link com.ralnoro.swing.Constants#CENTER},
     * {@link com.ralnoro.swing.Constants#RIGHT},
     * {@link com.ralnoro.swing.Constants#LEADING},
     * and {@link com.ralnoro.swing.Constants#TRAILING}.
     */
    public void setHorizontalTextPosition(int textPosition) {
        super.setHorizontalTextPosition(textPosition);
    }

    @com.ralnoro.codepolicy.SASScope
    public boolean getReplaceTab() {
        return replaceTab;
    }

    @com.ralnoro.codepolicy.SASScope
    public void setReplaceTab(boolean replace) {
        this.replaceTab = replace;
    }

    @com.ralnoro.codepolicy.SASScope
    public boolean getReplaceNewline() {
        return replaceNewline;
    }

    @com.ralnoro.codepolicy.SASScope
    public void setReplaceNewline(boolean replace) {
        this.replaceNewline = replace;
    }
}
