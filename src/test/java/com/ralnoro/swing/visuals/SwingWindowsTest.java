/*
 * Tests ValueListEditor and the wizard2 Wizard through their own buttons and methods. The value
 * list editor starts on an empty list model and takes two values. Then, with duplicates turned
 * off, it refuses a repeat and reports it to the handler. The wizard gets three BaseWizardPages,
 * is moved forward and back with its navigation buttons, and is finished by a direct command,
 * while an action listener records the commands it fires.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.visuals.wizard2.BaseWizardPage;
import com.ralnoro.swing.visuals.wizard2.ButtonNavigationPanel;
import com.ralnoro.swing.visuals.wizard2.Wizard;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The value list editor adds and deletes values; the wizard's pages, navigation and
 * Finish event; through the product's panels.
 */
public class SwingWindowsTest {

    @Test
    public void valueListEditorAddsAndDeletesValues() {
        ValueListEditor editor = new ValueListEditor(new TextEditor());
        editor.setModel(new ValueItemsToTableModelAdapter(new ArrayList()));
        // addItem returns the new row index: 0 for the first value in the empty list, or -1 when
        // the value is refused.
        assertEquals(0, editor.addItem("red"));
        editor.addItem("blue");
        final List errors = new ArrayList();
        // The handler is installed after the first two adds, so only the refused duplicate is
        // counted.
        editor.setGenericErrorHandler((source, message, code) -> errors.add(message));
        editor.setAllowDuplicates(false);
        assertEquals(-1, editor.addItem("red"), "a duplicate is refused");
        assertEquals(1, errors.size());
        assertEquals(2, editor.getTable().getRowCount());
        // deleteRow returns true when a row was removed; one row remains.
        assertTrue(editor.deleteRow(0));
        assertEquals(1, editor.getTable().getRowCount());
    }

    @Test
    public void wizardMovesThroughPagesAndFinishes() {
        Wizard wizard = new Wizard();
        wizard.addPage("one", new BaseWizardPage(wizard, "First"));
        wizard.addPage("two", new BaseWizardPage(wizard, "Second"));
        wizard.addPage("three", new BaseWizardPage(wizard, "Third"));
        // While the first page is current, the Next/Finish button reads Next.
        assertEquals("Next", wizard.getButtonPanel().getButton(ButtonNavigationPanel.NEXT_FINISH_COMMAND).getText());
        final List events = new ArrayList();
        wizard.addActionListener(e -> events.add(e.getActionCommand()));
        assertEquals("one", wizard.getPageDeck().getCurrentPageName());

        wizard.getButtonPanel().getButton(ButtonNavigationPanel.NEXT_FINISH_COMMAND).doClick();
        assertEquals("two", wizard.getPageDeck().getCurrentPageName());
        wizard.getButtonPanel().getButton(ButtonNavigationPanel.BACK_COMMAND).doClick();
        assertEquals("one", wizard.getPageDeck().getCurrentPageName());

        // Finish is sent through handleButtonCommand rather than a click, while the first page is
        // current; the last recorded event must be FINISH_COMMAND.
        wizard.handleButtonCommand(ButtonNavigationPanel.FINISH_COMMAND);
        assertEquals(ButtonNavigationPanel.FINISH_COMMAND, events.get(events.size() - 1));
    }
}
