package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Edits a property by choosing any number of its available values from a list.
 */
public class MultiSelectionListEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected DefaultListModel listModel = new DefaultListModel();
    protected JList list = new JList(listModel);

    public MultiSelectionListEditorPanel()
    {
        super(new BorderLayout());
        list.setName("propertyValuesList");
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setCellRenderer(new PropertyValueRenderer());
        list.setVisibleRowCount(6);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        PropertyValueRenderer.load(listModel, model == null ? null : model.getAvailableValues(propertyName));
        list.clearSelection();
        List selected = model == null ? null : model.getSelectedValues(propertyName);
        if (selected == null)
            return;
        List indices = new ArrayList();
        for (int i = 0; i < selected.size(); i++)
        {
            int ix = PropertyValueRenderer.indexOf(listModel, selected.get(i));
            if (ix >= 0)
                indices.add(Integer.valueOf(ix));
        }
        int[] ixs = new int[indices.size()];
        for (int i = 0; i < ixs.length; i++)
            ixs[i] = ((Integer) indices.get(i)).intValue();
        list.setSelectedIndices(ixs);
    }

    /** @return the chosen values, a List (empty when none is chosen) */
    public Object getValue()
    {
        return new ArrayList(Arrays.asList(list.getSelectedValues()));
    }
}
