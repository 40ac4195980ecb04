package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The shared part of the list editors: a list of the property's available values.
 */
abstract class ListEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected DefaultListModel listModel = new DefaultListModel();
    protected JList list = new JList(listModel);

    ListEditorPanel(String listName, int selectionMode)
    {
        super(new BorderLayout());
        list.setName(listName);
        list.setSelectionMode(selectionMode);
        list.setCellRenderer(new PropertyValueRenderer());
        list.setVisibleRowCount(6);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /** Lists the available values of the property with none chosen; returns its selected values, or null. */
    List loadValues(EntityAttributeValueModelInterface model, String propertyName)
    {
        PropertyValueRenderer.load(listModel, model == null ? null : model.getAvailableValues(propertyName));
        list.clearSelection();
        return model == null ? null : model.getSelectedValues(propertyName);
    }
}
