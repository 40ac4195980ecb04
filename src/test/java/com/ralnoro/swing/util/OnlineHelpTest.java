/*
 * Checks the online help adapter from start to finish. An adapter built for US English accepts the
 * expression builder panel's default help product and rejects an unknown one. The same help broker
 * window is then opened three ways: a button click, the F1 action registered on the panel, and a
 * topic name given to showHelp. After each way the test reads the broker's current ID or URL. The
 * window is hidden between steps so that each check sees only what its own step did.
 */
package com.ralnoro.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.expressions.visuals.ExpressionBuilderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.help.DefaultHelpBroker;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * The online help finds the shipped help set of the expression builder's product
 * for the locale (falling back to the language), opens the JavaHelp window on its topic from
 * a button, F1 or a file name.
 */
public class OnlineHelpTest {

    @Test
    public void helpOpensOnTheBuildersTopicFromAButtonF1AndAFile() throws Exception {
        ExpressionBuilderPanel panel = new ExpressionBuilderPanel();
        String product = panel.getDefaultHelpProduct();
        String topic = panel.getDefaultHelpMapID();
        SASJavaHelpAdapter help = new SASJavaHelpAdapter(null, Locale.US);
        assertFalse(help.isDocProductValid("missing"));
        assertTrue(help.isDocProductValid(product), "en_US falls back to en");
        DefaultHelpBroker broker = help.getDefaultHelpBroker();
        try {
            JButton button = new JButton("Help");
            help.enableContextOnClick(button, product, topic);
            button.doClick();
            assertTrue(broker.isDisplayed());
            // The button's topic is checked against a literal here, while the F1 step compares it
            // with the topic read from the panel, so this line also fixes the panel's default map
            // ID.
            assertEquals("expressions.builder", broker.getCurrentID().id);

            // Hiding the window first makes the next isDisplayed check prove that the F1 action
            // opened it again, not that it stayed open from the click.
            broker.setDisplayed(false);
            help.enableHelpKey(panel, product, topic);
            // The F1 binding is fetched from the panel's key-stroke map and invoked directly, so
            // no real key event or focus is needed.
            panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
                .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
            assertTrue(broker.isDisplayed());
            assertEquals(topic, broker.getCurrentID().id);

            help.showHelp("builder");
            // Only the end of the URL is compared, so its leading part is not checked; the message
            // prints the actual URL when the check fails.
            assertTrue(broker.getCurrentURL().toString().endsWith("html/builder.html"), String.valueOf(broker.getCurrentURL()));
        } finally {
            // Runs even when an assertion fails, so the help window is not left showing after the
            // test.
            broker.setDisplayed(false);
        }
    }
}
