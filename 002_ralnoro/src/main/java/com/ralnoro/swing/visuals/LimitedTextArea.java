package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The limited <code>JTextArea</code> class extends <code>JTextArea</code>
 * limiting the number of lines as well as the number of characters that
 * can be entered in it.
 */

@SASScope
public class LimitedTextArea extends JTextArea {
    /**
     * Construct an empty <code>LimitedTextArea</code> with no limit to
     * the number of lines or characters that can be entered in the
     * text area.
     */
    public LimitedTextArea() {
        super();
    }

    /**
     * Construct an empty <code>LimitedTextArea</code> with the specified
     * number of rows and columns, and with no limit to the number of
     * lines or characters that can be entered in the text area.
     *
     * @param rows the number of rows &gt;= 0
     * @param columns the number of columns &gt;= 0
     * @exception IllegalArgumentException if the rows or columns
     *   arguments are negative.
     */
    public LimitedTextArea(int rows, int columns) {
        super(rows, columns);
    }

    /**
     * Construct a <code>LimitedTextArea</code> initialized with the
     * specified text and with no limit to the number of lines
     * or characters that can be entered in the text area.
     *
     * @param text the text to be displayed, or null
     */
    public LimitedTextArea(String text) {
        super(text);
    }

    /**
     * Construct a <code>LimitedTextArea</code> initialized with the
     * specified text and number of rows and columns and with no limit
     * to the number of lines or characters that can be entered in the
     * text area.
     *
     * @param text the text to be displayed, or null
     * @param rows the number of rows &gt;= 0
     * @param columns the number of columns &gt;= 0
     * @exception IllegalArgumentException if the rows or columns
     *   arguments are negative.
     */
    public LimitedTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    /**
     * Creates the default implementation of the model
     * to be used at construction if one isn't explicitly
     * given.  A <code>LimitedPlainDocument</code> instance is returned.
     *
     * @return the default document model
     */
    protected Document createDefaultModel() {
        return new LimitedPlainDocument();
    }

    /**
     * Returns the maximum number of characters that can be entered in the field.
     *
     * @return the maximum number of characters that can be entered
     */
    public int getMaxCharacters() {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            return ((LimitedPlainDocument)doc).getMaxCharacters();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Sets the maximum number of characters that can be entered in the field.
     * If the field contains more characters, the excess characters will be
     * removed.
     *
     * @param maxCharacters the maximum number of characters that can be entered
     */
    public void setMaxCharacters(int maxCharacters) {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            int length = doc.getLength();
            if (length > maxCharacters) {
                try {
                    ((LimitedPlainDocument)doc).remove(maxCharacters, length - maxCharacters);
                }
                catch (BadLocationException ex) {
                }
            }
            ((LimitedPlainDocument)doc).setMaxCharacters(maxCharacters);
        }
    }

    /**
     * Returns the maximum number of lines that can be entered in the text area.
     *
     * @return the maximum number of lines that can be entered
     */
    public int getMaxLines() {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            return ((LimitedPlainDocument)doc).getMaxLines();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Sets the maximum number of lines that can be entered in the text area.
     * If the text area contains more lines, the excess lines will be
     * removed.
     *
     * @param maxLines the maximum number of lines that can be entered
     */
    public void setMaxLines(int maxLines) {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            int lines = ((LimitedPlainDocument)doc).getNumberOfLines();
            if (lines > maxLines) {
                try {
                    String text = getText();
                    int index = text.indexOf("\n");
                    for (int count = 1; count < maxLines; count++) {
                        index = text.indexOf("\n", index + 1);
                    }
                    ((LimitedPlainDocument)doc).remove(index, doc.getLength() - index);
                }
                catch (BadLocationException ex) {
                }
            }
            ((LimitedPlainDocument)doc).setMaxLines(maxLines);
        }

    }

    /**
     * Returns <code>true</code> if beep only if set to true and if we can get the default toolkit.
     *
     * @return  <code>true</code> if beep generation is enabled, false if disabled
     */
    public boolean isBeepEnabled() {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            return ((LimitedPlainDocument)doc).isBeepEnabled();
        }
        return false;
    }

    /**
     * Enables and disables beep generation on exceeding maximum number of characters.
     *
     * @param beepEnabled if true, audio beeps on exceeding max number of characters.
     */
    public void setBeepEnabled(boolean beepEnabled) {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            ((LimitedPlainDocument)doc).setBeepEnabled(beepEnabled);
        }
    }


}
