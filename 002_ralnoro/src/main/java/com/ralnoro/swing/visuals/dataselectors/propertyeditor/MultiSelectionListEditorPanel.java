package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Edits a property by choosing any number of its available values from a list.
 */
public class MultiSelectionListEditorPanel extends ListEditorPanel
{
    private static final long serialVersionUID = 1L;

    public MultiSelectionListEditorPanel()
    {
        super("propertyValuesList", ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        List selected = loadValues(model, propertyName);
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
