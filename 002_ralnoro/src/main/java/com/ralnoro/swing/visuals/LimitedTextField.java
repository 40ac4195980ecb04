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

    protected Document createDefaultModel()
    {
        return new LimitedPlainDocument();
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
}
