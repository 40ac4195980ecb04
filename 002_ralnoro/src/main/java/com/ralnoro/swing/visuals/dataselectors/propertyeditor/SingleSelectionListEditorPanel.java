package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Edits a property by choosing one of its available values from a list.
 */
public class SingleSelectionListEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected DefaultListModel listModel = new DefaultListModel();
    protected JList list = new JList(listModel);

    public SingleSelectionListEditorPanel()
    {
        super(new BorderLayout());
        list.setName("propertyValueList");
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new PropertyValueRenderer());
        list.setVisibleRowCount(6);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        PropertyValueRenderer.load(listModel, model == null ? null : model.getAvailableValues(propertyName));
        list.clearSelection();
        List selected = model == null ? null : model.getSelectedValues(propertyName);
        if (selected != null && !selected.isEmpty())
        {
            int i = PropertyValueRenderer.indexOf(listModel, selected.get(0));
            if (i >= 0)
            {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
    }

    /** @return the chosen value, or null */
    public Object getValue()
    {
        return list.getSelectedValue();
    }
}
