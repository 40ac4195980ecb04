/*
 * Tests IntegerEditor by typing into its text component and collecting the error messages it
 * reports. Tests LimitedTextArea and LimitedPasswordField by appending and setting text beyond
 * their limits, with the beep turned off. Each step depends on the state the one before left: the
 * second typed text is checked against the value the first one set, and the area's lowered line
 * limit applies to text it had already accepted.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.text.Message;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * The integer editor reads typed integers and reverts a value it can't read,
 * reporting it; the limited text area and password field refuse text past their limits.
 */
public class SimpleEditorsTest {

    @Test
    public void integerEditorReadsIntegersAndRevertsOtherText() {
        IntegerEditor editor = new IntegerEditor();
        final List errors = new ArrayList();
        editor.setGenericErrorHandler(new GenericErrorHandlerInterface() {
            public void handleError(Object source, Message message, String messageCode) {
                errors.add(message.toString());
            }
        });
        JTextComponent field = editor.getTextComponent();
        // Setting the text alone updates the editor's value; no commit call is made.
        field.setText("42");
        assertEquals(42, ((Number) editor.getValue()).intValue());
        assertEquals(0, errors.size());

        // "4x2" can't be read as an integer, so the value stays 42 and the handler gets one
        // message.
        field.setText("4x2");
        assertEquals(42, ((Number) editor.getValue()).intValue(), "the last good value stays");
        assertEquals(1, errors.size());

        editor.setValue(Integer.valueOf(7));
        assertEquals("7", field.getText());
    }

    @Test
    public void limitedFieldsRefuseTextPastTheirLimits() {
        LimitedTextArea area = new LimitedTextArea();
        // Beeping is switched off so refused input stays silent during the test.
        area.setBeepEnabled(false);
        area.setMaxCharacters(6);
        area.setMaxLines(2);
        area.setText("ab\ncd");
        area.append("e");
        area.append("\nf"); // a third line
        area.append("gh"); // eight characters
        // Trace: "ab\ncd" is 5 characters on 2 lines; "e" makes 6, which is allowed; "\nf" would
        // need a third line and is refused; "gh" would make 8 characters and is refused.
        assertEquals("ab\ncde", area.getText());
        area.setMaxLines(1);
        assertEquals("ab", area.getText(), "lowering the limit cuts the extra lines");

        LimitedPasswordField password = new LimitedPasswordField();
        password.setBeepEnabled(false);
        password.setMaxCharacters(4);
        // Six characters exceed the limit of four, so the whole text is refused and the field
        // stays empty rather than being cut to four.
        password.setText("secret");
        assertEquals(0, password.getPassword().length);
        password.setText("abcd");
        assertEquals("abcd", new String(password.getPassword()));
    }
}
