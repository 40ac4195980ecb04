package com.ralnoro.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.help.DefaultHelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job S26: the online help finds the help set of a product for the locale (falling back
 * to the language), opens the JavaHelp window on a topic from a button, a file name or F1.
 */
public class OnlineHelpTest {

    static void write(Path root, String name, String text) throws Exception {
        Path p = root.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** doc/en/demo: the help set, its map, contents and two topics. */
    static ClassLoader helpSet(Path root) throws Exception {
        String head = "<?xml version='1.0' encoding='ISO-8859-1' ?>\n";
        write(root, "doc/en/demo/config/demo.hs", head + "<helpset version=\"2.0\"><title>Demo Help</title>"
            + "<maps><homeID>home</homeID><mapref location=\"map.jhm\"/></maps>"
            + "<view><name>TOC</name><label>Contents</label><type>javax.help.TOCView</type><data>toc.xml</data></view>"
            + "<presentation default=\"true\"><name>mainwindow</name><size width=\"400\" height=\"300\"/></presentation>"
            + "</helpset>");
        write(root, "doc/en/demo/config/map.jhm", head + "<map version=\"2.0\">"
            + "<mapID target=\"home\" url=\"../html/home.html\"/><mapID target=\"sorting\" url=\"../html/sorting.html\"/></map>");
        write(root, "doc/en/demo/config/toc.xml", head + "<toc version=\"2.0\"><tocitem text=\"Home\" target=\"home\">"
            + "<tocitem text=\"Sorting\" target=\"sorting\"/></tocitem></toc>");
        write(root, "doc/en/demo/html/home.html", "<html><body>Home</body></html>");
        write(root, "doc/en/demo/html/sorting.html", "<html><body>Sorting</body></html>");
        return new URLClassLoader(new URL[] { root.toUri().toURL() }, null);
    }

    @Test
    public void helpOpensOnTopicsFromAButtonAFileAndF1(@TempDir File dir) throws Exception {
        SASJavaHelpAdapter help = new SASJavaHelpAdapter(null, Locale.US);
        help.setDefaultClassLoader(helpSet(dir.toPath()));
        assertFalse(help.isDocProductValid("missing"));
        assertTrue(help.isDocProductValid("demo"), "en_US falls back to en");
        assertEquals("demo", help.getDocProduct());
        DefaultHelpBroker broker = help.getDefaultHelpBroker();
        try {
            JButton button = new JButton("Help");
            help.enableContextOnClick(button, "demo", "sorting");
            button.doClick();
            assertTrue(broker.isDisplayed());
            assertEquals("sorting", broker.getCurrentID().id);

            JPanel panel = new JPanel();
            help.enableHelpKey(panel, "demo", "home");
            panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
                .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
            assertEquals("home", broker.getCurrentID().id);

            help.showHelp("sorting");
            assertTrue(broker.getCurrentURL().toString().endsWith("html/sorting.html"), String.valueOf(broker.getCurrentURL()));
        } finally {
            broker.setDisplayed(false);
        }
    }
}
