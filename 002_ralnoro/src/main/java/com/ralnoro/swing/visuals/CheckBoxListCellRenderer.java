/*
 * Draws each list cell as one check box inside a panel that is reused for every cell: each call
 * restyles the same component from the list, so nothing set for one cell carries over to the next.
 * The check mark follows the cell's selection, while the colours follow the cell's focus.
 */
package com.ralnoro.swing.visuals;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders each item of a list as a check box, checked when the item is selected.
 */
public class CheckBoxListCellRenderer extends JPanel implements ListCellRenderer
{
    protected JCheckBox checkBox;

    public CheckBoxListCellRenderer()
    {
        super();
        createCheckBox();
    }

    /** Creates the check box and puts it in the renderer. */
    protected void createCheckBox()
    {
        // A one-by-one grid stretches the check box over the whole cell width.
        setLayout(new GridLayout(1, 1));
        checkBox = new JCheckBox();
        checkBox.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        add(checkBox);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        setOpaque(true);
        // The colours switch on focus, not selection; selection only sets the check mark.
        Color background = cellHasFocus ? list.getSelectionBackground() : list.getBackground();
        Color foreground = cellHasFocus ? list.getSelectionForeground() : list.getForeground();
        setBackground(background);
        setForeground(foreground);
        checkBox.setBackground(background);
        checkBox.setForeground(foreground);
        setEnabled(list.isEnabled());
        checkBox.setEnabled(list.isEnabled());
        setFont(list.getFont());
        checkBox.setFont(list.getFont());
        checkBox.setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
        checkBox.setSelected(isSelected);
        // A two-pixel left strip in the cell's background colour indents the box.
        setBorder(BorderFactory.createMatteBorder(0, 2, 0, 0, background));
        return this;
    }
}
