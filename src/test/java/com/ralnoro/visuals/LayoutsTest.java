/*
 * Checks two layout managers by filling JPanels with fixed-size labels and comparing the panel's
 * preferred size or each label's bounds after doLayout with rectangles worked out from the box
 * sizes and gaps. Each test builds its own layout and panel, so no state carries over between
 * tests, and the panel's size is set before doLayout because the bounds depend on it.
 */
package com.ralnoro.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The auto-sizing grid gives each column the width of its widest cell and each
 * row the height of its tallest; the row layout flows components into rows that wrap.
 */
public class LayoutsTest {

    /**
     * Preferred and minimum sizes are set to the same value, so whichever one a layout reads, the
     * label asks for exactly w by h.
     */
    static Component box(int w, int h) {
        JLabel l = new JLabel();
        l.setPreferredSize(new Dimension(w, h));
        l.setMinimumSize(new Dimension(w, h));
        return l;
    }

    @Test
    public void gridSizesColumnsAndRowsToTheirContents() {
        // The expected values below treat these arguments as open row count, two columns,
        // horizontal gap 5 and vertical gap 4.
        JPanel panel = new JPanel(new AutoSizingGridLayout(0, 2, 5, 4));
        Component a = box(30, 10), b = box(60, 12), c = box(50, 20), d = box(10, 10);
        panel.add(a);
        panel.add(b);
        panel.add(c);
        panel.add(d);
        Dimension size = panel.getPreferredSize();
        // Column widths are max(30, 50) = 50 and max(60, 10) = 60, so the width is 50 + 5 + 60 =
        // 115; row heights are max(10, 12) = 12 and max(20, 10) = 20, so the height is 12 + 4 + 20
        // = 36.
        assertEquals(new Dimension(50 + 5 + 60, 12 + 4 + 20), size);
        panel.setSize(size);
        panel.doLayout();
        // Cells are not stretched: a keeps its 30 by 10 size though its column is 50 wide.
        assertEquals(new Rectangle(0, 0, 30, 10), a.getBounds());
        assertEquals(new Rectangle(55, 0, 60, 12), b.getBounds(), "the second column starts past the widest first cell");
        assertEquals(new Rectangle(0, 16, 50, 20), c.getBounds(), "the second row starts past the tallest first-row cell");
        assertEquals(new Rectangle(55, 16, 10, 10), d.getBounds());
    }

    @Test
    public void rowLayoutWrapsComponentsIntoRows() {
        // rows flow downwards (orientation BOTTOM), each filled from the left (fill RIGHT|BOTTOM)
        RowLayout layout = new RowLayout(Sizing.PREFERRED_SIZE, Justification.NO_JUSTIFICATION, RowLayout.BOTTOM,
            RowLayout.RIGHT | RowLayout.BOTTOM, RowLayout.MULTIROW, 2, 3);
        // The last two constructor arguments act as a horizontal gap of 2 and a vertical gap of 3
        // in the bounds below.
        JPanel panel = new JPanel(layout);
        Component[] boxes = new Component[5];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = box(40, 20);
            panel.add(boxes[i]);
        }
        panel.setSize(100, 200);
        panel.doLayout();
        // 40 + 2 + 40 = 82 fits in 100 but adding 2 + 40 gives 124, so five boxes split 2, 2, 1.
        assertEquals(3, layout.getRowCount(0), "two boxes and their gap fit in 100 pixels, three don't");
        // (200 - 6) / 3 = 64 with integer division.
        int rowHeight = (200 - 2 * 3) / 3; // the rows share the height
        assertEquals(new Rectangle(0, 0, 40, rowHeight), boxes[0].getBounds());
        assertEquals(new Rectangle(42, 0, 40, rowHeight), boxes[1].getBounds());
        assertEquals(new Rectangle(0, rowHeight + 3, 40, rowHeight), boxes[2].getBounds());
        // The fifth box sits alone at the left of the third row, at y = 2 * 67 = 134.
        assertEquals(new Rectangle(0, 2 * (rowHeight + 3), 40, rowHeight), boxes[4].getBounds());
    }

    @Test
    public void rowLayoutWithEveryComponentHiddenLaysOutNoRow() {
        // Same settings as the wrapping test, so only the hidden component differs.
        RowLayout layout = new RowLayout(Sizing.PREFERRED_SIZE, Justification.NO_JUSTIFICATION, RowLayout.BOTTOM,
            RowLayout.RIGHT | RowLayout.BOTTOM, RowLayout.MULTIROW, 2, 3);
        JPanel panel = new JPanel(layout);
        Component hidden = box(40, 20);
        hidden.setVisible(false);
        panel.add(hidden);
        panel.setSize(100, 200);
        panel.doLayout();
        assertEquals(0, layout.getRowCount(0), "a hidden component takes no row");
    }

    @Test
    public void rowLayoutKeepsComponentsOfOneConstraintInItsGroup() {
        RowLayout layout = new RowLayout();
        JPanel panel = new JPanel(layout);
        Component first = box(40, 20), second = box(40, 20);
        panel.add(first, Integer.valueOf(RowLayout.MULTIROW));
        panel.add(second, Integer.valueOf(RowLayout.MULTIROW));
        assertEquals(RowLayout.MULTIROW, layout.getGroupIndex(first));
        // The group lists its members in the order they were added.
        assertEquals(Arrays.asList(first, second), layout.getGroup(RowLayout.MULTIROW));
    }
}
