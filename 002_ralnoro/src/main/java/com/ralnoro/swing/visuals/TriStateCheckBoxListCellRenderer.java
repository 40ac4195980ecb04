package com.ralnoro.swing.visuals;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JList;

/**
 * The <code>TriStateCheckBoxListCellRenderer</code> class renders a value, which may have three states: <code>selected</code>, <code>not selected</code>, and
 * <code>mixed</code>.
 */
public class TriStateCheckBoxListCellRenderer extends CheckBoxListCellRenderer {


    /**
     * This method creates a checkbox for the check box list.
     */
    protected void createCheckBox() {
        setLayout(new GridLayout(1, 1));
        checkBox = new TriStateCheckBox();
        checkBox.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        add(checkBox);
    }// end createCheckBox

    /**
     * This method returns the list cell render's value.
     *
     * @param list      <code>JList</code> instance whose value is being rendered.
     * @param value     The selected value of the <code>ListCell</code> to render.
     * @param index     An integer denoting the index of the cell.
     * @param isSelected   A <code>boolean</code> of <code>true</code> indicates the cell is selected.
     * @param cellHasFocus A <code>boolean</code> of <code>true</code> indicates this ListCell has focus.
     * @return <code>Component</code> This renderer, configured to display the value.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setOpaque(true);
        Color background;
        Color foreground;

        if (cellHasFocus) {
            background = list.getSelectionBackground();
            foreground = list.getSelectionForeground();
        }
        else {
            background = list.getBackground();
            foreground = list.getForeground();
        }

        setBackground(background);
        setForeground(foreground);

        checkBox.setBackground(background);
        checkBox.setForeground(foreground);

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        checkBox.setEnabled(list.isEnabled());
        checkBox.setFont(list.getFont());

        String s = value.toString();
        checkBox.setText(s);

        if (list instanceof TriStateCheckBoxList)
            ((TriStateCheckBox)checkBox).setSelectedValue(((TriStateCheckBoxList)list).getSelectedIndexValue(index));
        else
            checkBox.setSelected(isSelected);

        setBorder(BorderFactory.createMatteBorder(0, 2, 0, 0, background));

        return this;
    }// end getListCellRendererComponent

}// end TriStateCheckBoxListCellRenderer
