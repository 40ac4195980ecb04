/*
 * Checks the combo box renderer, the arrow and compound icons, label wrapping, image scaling and
 * resource icon loading by painting into off-screen images and reading back sizes, text and
 * pixels. painted() renders an icon into a transparent image and counts the pixels it covered, so
 * two icons can be compared by how much they draw. The window item test overrides the combo box
 * method that shows a window, recording the windows instead of displaying them.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.ClassResourceLocator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

/**
 * The widgets: the combo box shows display names and tool tips, the arrow icons
 * paint and line up in a compound icon, the label view wraps its text, the image view
 * scales its image and an image icon loads through a resource locator.
 */
public class WidgetsTest {

    /**
     * An ARGB image starts fully transparent, and >>> 24 takes the alpha byte, so n counts only
     * the pixels the icon drew on.
     */
    static int painted(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        JLabel owner = new JLabel();
        owner.setSize(image.getWidth(), image.getHeight()); // the arrow centres itself in its component
        icon.paintIcon(owner, g, 0, 0);
        g.dispose();
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) >>> 24) != 0)
                    n++;
        return n;
    }

    @Test
    public void widgetsShowTheirItemsIconsTextAndImages() {
        ComboBox combo = new ComboBox();
        // The arguments are item, tool tip and display name, as the renderer checks below show.
        combo.addItem("NC", "The Old North State", "North Carolina");
        combo.addItem("SC");
        assertEquals(1, combo.getItemIndex("SC"));
        JList list = new JList();
        // The renderer puts the display name in the label and the item's tool tip on the list.
        JLabel shown = (JLabel) combo.getRenderer().getListCellRendererComponent(list, "NC", 0, true, false);
        assertEquals("North Carolina", shown.getText());
        assertEquals("The Old North State", list.getToolTipText());
        // An item added without a display name is shown as itself.
        assertEquals("SC", ((JLabel) combo.getRenderer().getListCellRendererComponent(list, "SC", 1, false, false)).getText());

        ArrowIcon arrow = new ArrowIcon(SwingConstants.EAST);
        BevelArrowIcon bevel = new BevelArrowIcon(SwingConstants.SOUTH, 10);
        CompoundIcon both = new CompoundIcon(new Icon[] { arrow, bevel });
        both.setIconGap(3);
        // Arrow width 12, plus gap 3, plus bevel size 10 makes 25, so the icons sit side by side.
        assertEquals(12 + 3 + 10, both.getIconWidth());
        assertEquals(12, both.getIconHeight());
        assertTrue(painted(arrow) > 0);
        // The compound draws both arrows, so it covers more pixels than one.
        assertTrue(painted(both) > painted(arrow));

        LabelView oneLine = new LabelView("one");
        LabelView wrapped = new LabelView("one two three four five six");
        // Each line is only wide enough for "one two" plus 2 pixels, so the six words need at
        // least three lines.
        int width = wrapped.getFontMetrics(wrapped.getFont()).stringWidth("one two") + 2;
        // Only the width is constrained.
        wrapped.setPreferredSpanSize(new Dimension(width, -1));
        assertTrue(wrapped.getPreferredSize().height >= 3 * oneLine.getPreferredSize().height);
        assertTrue(wrapped.getPreferredSize().width <= width);

        // A 2 by 2 image, every pixel red.
        BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        red.setRGB(0, 0, Color.RED.getRGB());
        red.setRGB(1, 0, Color.RED.getRGB());
        red.setRGB(0, 1, Color.RED.getRGB());
        red.setRGB(1, 1, Color.RED.getRGB());
        ImageView view = new ImageView(red);
        view.setDisplayMode(ImageView.SCALE);
        view.setSize(20, 20);
        BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = screen.getGraphics();
        view.paint(g);
        g.dispose();
        // Pixel 18,18 near the far corner is red only if the 2 by 2 image is stretched over the 20
        // by 20 view, not drawn at its natural size.
        assertEquals(Color.RED.getRGB(), screen.getRGB(18, 18), "the image fills the view");

        // The path is resolved against the Resources class; a positive width shows the image
        // loaded.
        ImageIconResource icon = new ImageIconResource(
            new ClassResourceLocator("images/LeftArrow.gif", com.ralnoro.visuals.Resources.class));
        assertTrue(icon.getIconWidth() > 0);
        assertTrue(icon.getDescription().endsWith("LeftArrow.gif"));
    }

    @Test
    public void comboBoxValueIsTheItemAndAWindowItemRevertsToTheLastItem() {
        final List shown = new ArrayList();
        // Records each window item instead of aligning and showing it.
        ComboBox combo = new ComboBox() {
            protected void alignAndShowWindow(Window window) {
                shown.add(window);
            }
        };
        combo.addItem("NC", null, "North Carolina");
        combo.addItem("SC");
        // getValue gives the item, NC, rather than its display name.
        assertEquals("NC", combo.getValue(), "the item, not its display name");
        Window first = new Window(null);
        Window second = new Window(null);
        combo.addItem(first);
        combo.addItem(second);
        combo.setSelectedItem("SC");
        combo.setSelectedItem(first);
        combo.setSelectedItem(second);
        // Selecting a window item shows it and the selection falls back to the last item that is
        // not a window, SC. Both windows are recorded in the order chosen.
        assertEquals("SC", combo.getSelectedItem());
        assertEquals(Arrays.asList(first, second), shown);
    }

    @Test
    public void compoundIconPaintsOnADisabledButton() {
        CompoundIcon both = new CompoundIcon(new Icon[] { new ArrowIcon(SwingConstants.EAST), new BevelArrowIcon(SwingConstants.SOUTH, 10) });
        JButton button = new JButton(both);
        button.setEnabled(false); // the look and feel has no disabled form of the arrows, which are no image icons
        // The button takes its preferred size so the image has nonzero dimensions. This test
        // passes if painting the disabled button throws nothing.
        button.setSize(button.getPreferredSize());
        BufferedImage image = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        button.paint(g);
        g.dispose();
    }
}
