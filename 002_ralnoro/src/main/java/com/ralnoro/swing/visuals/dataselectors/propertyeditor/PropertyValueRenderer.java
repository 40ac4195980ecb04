package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;

/** Shows property values by their formatted text; helpers shared by the list editors. */
class PropertyValueRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
    {
        return super.getListCellRendererComponent(list, text(value), index, selected, focus);
    }

    static String text(Object value)
    {
        if (value instanceof PropertyValueInterface)
        {
            String s = ((PropertyValueInterface) value).getFormattedValue();
            return s == null ? "" : s;
        }
        return value == null ? "" : value.toString();
    }

    static void load(DefaultListModel m, List values)
    {
        m.clear();
        if (values != null)
            for (int i = 0; i < values.size(); i++)
                m.addElement(values.get(i));
    }

    /** @return the index of the value in the list, matched by equality or by its formatted text */
    static int indexOf(DefaultListModel m, Object value)
    {
        int i = m.indexOf(value);
        if (i >= 0 || value == null)
            return i;
        String t = text(value);
        for (i = 0; i < m.getSize(); i++)
            if (text(m.getElementAt(i)).equals(t))
                return i;
        return -1;
    }
}
