/*
 * Lays out a container's visible components in one row, in component order, all at the size of the
 * largest visible preferred size. The gap after each component comes from its Integer constraint,
 * kept in a map until the component is removed. The row width counts only the gaps between visible
 * components, and both the preferred and the minimum size are that width and the button height
 * plus the insets. When laying out, the row is shifted by the justification and centred
 * vertically.
 */
package com.ralnoro.swing.visuals.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays out a row of buttons of equal size. Each button's constraint is an
 * <code>Integer</code>: the space after it. The row is placed at the left, the
 * center or the right of the container.
 */
public class ButtonLayout implements LayoutManager2
{
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    /**
     * A value other than CENTER or RIGHT lays the row out as LEFT, because layoutContainer then
     * leaves x at the left inset.
     */
    protected int justification = RIGHT;
    protected Map gaps = new HashMap();

    public ButtonLayout()
    {
    }

    /** {@link #LEFT}, {@link #CENTER} or {@link #RIGHT}. */
    public void setJustification(int justification)
    {
        this.justification = justification;
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
        if (constraints instanceof Integer) {
            gaps.put(comp, constraints);
        }
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
        gaps.remove(comp);
    }

    private int gapAfter(Component c)
    {
        Integer gap = (Integer) gaps.get(c);
        // With no constraint the gap is 5 pixels; a negative constraint gives 0.
        return (gap == null) ? 5 : Math.max(0, gap.intValue());
    }

    /** The size of the largest visible button. */
    private Dimension buttonSize(Container parent)
    {
        // Hidden components are skipped, so with none visible the size stays 0 by 0.
        Dimension d = new Dimension(0, 0);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension p = c.getPreferredSize();
                d.width = Math.max(d.width, p.width);
                d.height = Math.max(d.height, p.height);
            }
        }
        return d;
    }

    private int rowWidth(Container parent, Dimension button)
    {
        int width = 0;
        int last = -1;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                // The gap comes from the previous visible component, so the last visible one's gap
                // is not counted. For example, three 80-wide buttons with default gaps give
                // 80+5+80+5+80 = 250.
                if (last >= 0) {
                    width += gapAfter(parent.getComponent(last));
                }
                width += button.width;
                last = i;
            }
        }
        return width;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Insets in = parent.getInsets();
        Dimension button = buttonSize(parent);
        return new Dimension(rowWidth(parent, button) + in.left + in.right, button.height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        Dimension button = buttonSize(parent);
        int available = parent.getWidth() - in.left - in.right;
        int width = rowWidth(parent, button);
        int x = in.left;
        if (justification == CENTER) {
            // If the row is wider than the available space, the offset clamps to 0, so the row
            // starts at the left inset and runs past the right edge.
            x += Math.max(0, (available - width) / 2);
        }
        else if (justification == RIGHT) {
            x += Math.max(0, available - width);
        }
        // The buttons are centred in the height inside the insets; a container that is too short
        // keeps them at the top inset.
        int y = in.top + Math.max(0, (parent.getHeight() - in.top - in.bottom - button.height) / 2);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                c.setBounds(x, y, button.width, button.height);
                // This also adds the gap after the last button, which has no effect because
                // nothing is placed after it.
                x += button.width + gapAfter(c);
            }
        }
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
    }
}
