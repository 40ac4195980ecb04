package com.ralnoro.swing.visuals;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A text field that accepts at most a given number of characters.
 */
public class LimitedTextField extends JTextField
{
    public LimitedTextField()
    {
        super();
    }

    public LimitedTextField(int columns)
    {
        super(columns);
    }

    public LimitedTextField(String text)
    {
        super(text);
    }

    public LimitedTextField(String text, int columns)
    {
        super(text, columns);
    }

    protected Document createDefaultModel()
    {
        return new LimitedPlainDocument();
    }

    public int getMaxCharacters()
    {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            return ((LimitedPlainDocument) doc).getMaxCharacters();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Sets the most characters the field holds; longer text is cut.
     */
    public void setMaxCharacters(int maxCharacters)
    {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            int length = doc.getLength();
            if (maxCharacters >= 0 && length > maxCharacters) {
                try {
                    doc.remove(maxCharacters, length - maxCharacters);
                }
                catch (BadLocationException ex) {
                    // the range is inside the document
                }
            }
            ((LimitedPlainDocument) doc).setMaxCharacters(maxCharacters);
        }
    }

    public boolean isBeepEnabled()
    {
        Document doc = getDocument();
        return (doc instanceof LimitedPlainDocument) && ((LimitedPlainDocument) doc).isBeepEnabled();
    }

    public void setBeepEnabled(boolean beepEnabled)
    {
        Document doc = getDocument();
        if (doc instanceof LimitedPlainDocument) {
            ((LimitedPlainDocument) doc).setBeepEnabled(beepEnabled);
        }
    }
}
