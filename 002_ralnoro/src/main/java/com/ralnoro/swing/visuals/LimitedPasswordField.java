package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The limited <code>JPasswordField</code> class extends <code>JPasswordField</code>
 * limiting the number of characters that can be entered.
 */

@SASScope
public class LimitedPasswordField extends JPasswordField {

    /**
     * Construct an empty <code>LimitedPasswordField</code> with no limit to
     * the number of characters that can be entered in the editor.
     */
    public LimitedPasswordField() {
        super();
    }

    /**
     * Construct an empty <code>LimitedPasswordField</code> with the specified
     * number of columns and with no limit to the number of characters that
     * can be entered in the editor.
     *
     * @param columns  the number of columns
     */
    public LimitedPasswordField(int columns) {
        super(columns);
    }

    /**
     * Construct a <code>LimitedPasswordField</code> initialized with the
     * specified text and with no limit to the number of characters that can
     * be entered in the editor.
     *
     * @param text the text to be displayed, <code>null</code> if none
     */
    public LimitedPasswordField(String text) {
        super(text);
    }

    /**
     * Construct a <code>LimitedPasswordField</code> initialized with the
     * specified text and number of columns and with no limit to the number
     * of characters that can be entered in the editor.
     *
     * @param text the text to be displayed, <code>null</code> if none
     * @param columns the number of columns
     */
    public LimitedPasswordField(String text, int columns) {
        super(text, columns);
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
     * Returns <code>true</code> if beep only if set to true and if we can get the default toolkit.
     *
     * @return  <code>true</code> if beep generation is enabled, false if disabled
     *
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
     *
     */
    public void setBeepEnabled(boolean beepEnabled) {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            ((LimitedPlainDocument)doc).setBeepEnabled(beepEnabled);
        }
    }

}
