package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A combo box whose drop-down list can be wider than the box, so that long items
 * show in full.
 */
public class WideComboBox extends ComboBox
{
    /** The list is as wide as the box. */
    public static final int POPUP_SAME_WIDTH = 0;
    /** The list is as wide as its widest item, at least as wide as the box. */
    public static final int POPUP_WIDEST_ITEM = 5;

    protected int popupStyle;

    public WideComboBox()
    {
        super();
        initWide();
    }

    public WideComboBox(ComboBoxModel model)
    {
        super(model);
        initWide();
    }

    public WideComboBox(Object[] items)
    {
        super(items);
        initWide();
    }

    public WideComboBox(Vector items)
    {
        super(items);
        initWide();
    }

    private boolean layingOut;
    private boolean opening;

    private void initWide()
    {
        popupStyle = POPUP_SAME_WIDTH;
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // the popup reads the box's size right after this event
                opening = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        opening = false;
                    }
                });
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                opening = false;
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
                opening = false;
            }
        });
    }

    public void doLayout()
    {
        try {
            layingOut = true;
            super.doLayout();
        }
        finally {
            layingOut = false;
        }
    }

    /**
     * While the drop-down list opens, the box reports the width of its widest item
     * (when that is wider), so the list gets that width.
     */
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (opening && !layingOut && popupStyle != POPUP_SAME_WIDTH) {
            int width = getWidestItemWidth() + 4;
            if (getItemCount() > getMaximumRowCount()) {
                width += new JScrollPane().getVerticalScrollBar().getPreferredSize().width;
            }
            size.width = Math.max(size.width, width);
        }
        return size;
    }

    /**
     * {@link #POPUP_SAME_WIDTH}, or any other value to size the list to its widest item.
     */
    public void setPopupStyle(int style)
    {
        int old = popupStyle;
        popupStyle = style;
        firePropertyChange("popupStyle", old, style); //$NON-NLS-1$
    }

    /** The width the drop-down list needs to show every item. */
    public int getWidestItemWidth()
    {
        ListCellRenderer renderer = getRenderer();
        JList list = new JList();
        list.setFont(getFont());
        int width = 0;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Component c = renderer.getListCellRendererComponent(list, getItemAt(i), i, false, false);
            width = Math.max(width, c.getPreferredSize().width);
        }
        return width;
    }
}
