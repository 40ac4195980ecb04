/*
 * Exercises Config against three elements declared with different permission flags, then checks
 * the text helpers in Util. TITLE may be hidden and given an initial value, OK may be disabled,
 * and ROWS may only be initialized, with a validator of its own. The test calls the operations an
 * element allows. It expects IllegalStateException for operations its flags omit and
 * IllegalArgumentException for a value its validator refuses. The Util test checks mnemonic
 * parsing, line breaking and text clipping against font widths measured at run time.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A panel's named elements are shown, enabled and given starting values through
 * a Config, each only as its properties allow; and the swing Util helpers that the panels
 * use for labels and text.
 */
public class ConfigurablePanelsTest {

    /** How a panel names its configurable elements. */
    static class SalesPanelConfig extends BaseConfigHelper {
        /**
         * Each element pairs a validator with a name and a bitwise OR of Config flags; the flags
         * decide which Config setters the element accepts.
         */
        static final Config.Element TITLE = new Config.Element(configElementValidator, "title",
            Config._INITIALIZABLE | Config._VISIBILITY);
        static final Config.Element OK = new Config.Element(configElementValidator, "ok",
            Config._DISABLEABLE | Config._CALLBACKABLE);
        /**
         * ROWS gets its own anonymous validator instead of the shared configElementValidator, so
         * setInitValue can refuse a value that is not an Integer with IllegalArgumentException.
         */
        static final Config.Element ROWS = new Config.Element(new ConfigPanelInterface() {
            public void validateInitValue(Config.Element element, Object value) {
                if (!(value instanceof Integer))
                    throw new IllegalArgumentException(element + " takes an Integer");
            }
        }, "rows", Config._INITIALIZABLE);
    }

    @Test
    public void configSetsWhatEachElementAllows() {
        Config config = new Config();
        config.setVisible(SalesPanelConfig.TITLE, false);
        assertFalse(config.isVisible(SalesPanelConfig.TITLE));
        // Hiding does not touch enablement: TITLE still reads as enabled, and because it lacks
        // _DISABLEABLE, trying to disable it throws.
        assertTrue(config.isEnabled(SalesPanelConfig.TITLE));
        assertThrows(IllegalStateException.class, () -> config.setEnabled(SalesPanelConfig.TITLE, false));
        config.setEnabled(SalesPanelConfig.OK, false);
        assertFalse(config.isEnabled(SalesPanelConfig.OK));

        config.setInitValue(SalesPanelConfig.TITLE, "Sales by region");
        JTextField title = new JTextField();
        // The third argument is the fallback text; because an init value was set, the field shows
        // that value instead.
        config.initializeTextComponent(title, SalesPanelConfig.TITLE, "Untitled");
        assertEquals("Sales by region", title.getText());
        // With no init value set yet, getInitValue returns the supplied default, 10.
        assertEquals(Integer.valueOf(10), config.getInitValue(SalesPanelConfig.ROWS, Integer.valueOf(10)));
        assertThrows(IllegalArgumentException.class, () -> config.setInitValue(SalesPanelConfig.ROWS, "ten"));
        config.setInitValue(SalesPanelConfig.ROWS, Integer.valueOf(25));
        assertEquals(Integer.valueOf(25), config.getInitValue(SalesPanelConfig.ROWS, Integer.valueOf(10)));
        // OK was declared with only _DISABLEABLE and _CALLBACKABLE, and setFilter is refused for
        // it with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> config.setFilter(SalesPanelConfig.OK, null));
    }

    @Test
    public void utilReadsMnemonicsAndBreaksAndClipsText() {
        // An ampersand marks the mnemonic: in "Save &As" it is dropped from the label, the A after
        // it gives VK_A, and index 5 is where that A sits once the ampersand is removed.
        assertEquals("Save As", Util.getLabelWithoutMnemonic("Save &As"));
        assertEquals(KeyEvent.VK_A, Util.getDisplayedMnemonic("Save &As"));
        assertEquals(5, Util.getDisplayedMnemonicIndex("Save &As"));
        // A doubled ampersand comes out as one literal ampersand.
        assertEquals("Fish & Chips", Util.getLabelWithoutMnemonic("Fish && Chips"));
        assertEquals("Export ", Util.getDisplayLabel("Export (&E)"), "a mnemonic in parentheses is dropped");

        // The Java literal holds a backslash followed by n between a and b, and a real newline
        // between b and c; both split, giving three parts.
        assertArrayEquals(new String[] { "a", "b", "c" }, Util.breakupLines("a\\nb\nc"));

        JLabel label = new JLabel();
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // The room is exactly the width of the ellipsis plus a, b and c, so the clipped text keeps
        // three characters and appends the ellipsis.
        int room = fm.stringWidth("...") + fm.charWidth('a') + fm.charWidth('b') + fm.charWidth('c');
        assertEquals("abc...", Util.getClippedText("abcdefgh", fm, room));
    }
}
