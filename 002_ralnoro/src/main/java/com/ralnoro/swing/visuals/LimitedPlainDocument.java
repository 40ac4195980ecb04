package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.Strings;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A simple <code>PlainDocument</code> that is limited by the
 * number of characters and/or lines that may be added.
 * A maximum number of characters can be set on the document. An insertion
 * that would exceed the character or line limit is rejected as a whole.
 */

@SASScope
public class LimitedPlainDocument extends PlainDocument {
    /**
     * The maximum characters that the document may take. The default is
     * <code>Integer.MAX_VALUE</code>.
     */
    private int maxCharacters = Integer.MAX_VALUE;

    private int maxLines = Integer.MAX_VALUE;

    /**
     * will beep on exceeding the number of characters or lines if set to true.
     * Only generates audio from AWT if setBeepEnabled is set to true.
     * Default is false.
     */
    private boolean beepEnabled;


    /**
     * Returns the maximum number of characters that can be in the document.
     *
     * @return the maximum number of characters that can be in the document
     */
    public int getMaxCharacters() {
        return maxCharacters;
    }

    /**
     * Sets the maximum number of characters that may be added to the document.
     */
    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    /**
     * Inserts some content into the document, unless it would exceed the
     * character or line limit.
     * Inserting content causes a write lock to be held while the
     * actual changes are taking place, followed by notification
     * to the observers on the thread that grabbed the write lock.
     * This method will cause a update to be sent to the document
     * listeners.
     *
     * @param str the string to insert
     * @param offs the offset into the document to insert the content &gt;= 0.
     *   All posible positions to insert a string are determined by calling
     *   getLength().  Therefore the maximum offset allowed for insert is getLength().
     * @param a the attributes for the inserted content
     *
     * @exception BadLocationException  the given insert position is not a valid
     *   position within the document
     *   @see javax.swing.text.Document#insertString
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        int strLength = str.length();
        int lines = Strings.count(str, 0, -1, '\n');
        int currentLineCount = getNumberOfLines();
        if (getLength() + strLength > maxCharacters) {
            if (beepEnabled) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        else if (Math.max(1,currentLineCount) + lines > maxLines) {
            if (beepEnabled) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        else {
            super.insertString(offs, str, a);
        }
    }

    /**
     * Returns the number of lines in the underlying document, or 0 if the
     * document is empty.
     *
     */
    public int getNumberOfLines() {

        String noNewLines = "";
        try {
            noNewLines = getText(0, getLength());
        }
        catch (BadLocationException ex) {
        }
        if (noNewLines == null || noNewLines.length() == 0) {
            return 0;
        }

        int lines = Strings.count(noNewLines, 0, -1, '\n') + 1;
        return lines;
    }

    /**
     * Returns <code>true</code> if beep only if set to true and if we can get the default toolkit.
     *
     * @return  <code>true</code> if beep generation is enabled, false if disabled
     */
    public boolean isBeepEnabled() {
            return beepEnabled;
    }

    /**
     * Enables and disables beep generation on exceeding the maximum number of
     * characters or lines.
     *
     * @param beepEnabled if true, audio beeps on exceeding max number of characters or lines.
     */
    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
