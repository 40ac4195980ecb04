package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Edits a property by choosing one of its available values from a list.
 */
public class SingleSelectionListEditorPanel extends ListEditorPanel
{
    private static final long serialVersionUID = 1L;

    public SingleSelectionListEditorPanel()
    {
        super("propertyValueList", ListSelectionModel.SINGLE_SELECTION);
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        List selected = loadValues(model, propertyName);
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
