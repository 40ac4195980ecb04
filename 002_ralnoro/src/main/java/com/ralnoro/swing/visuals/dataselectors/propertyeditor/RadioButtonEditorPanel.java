/*
 * Rebuilds a column of grouped radio buttons, one per available value, each time setModel is
 * called. It keeps buttons and values as parallel lists so getValue can map the selected button
 * back to its value. A button starts selected when its value equals the first selected value or
 * has the same formatted text.
 */
package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Edits a property by choosing one of its available values with radio buttons.
 */
public class RadioButtonEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected ButtonGroup group = new ButtonGroup();
    protected List buttons = new ArrayList();
    protected List values = new ArrayList();

    public RadioButtonEditorPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        // Old buttons leave the group and the panel before the lists are cleared, so a reload does
        // not keep earlier choices.
        for (int i = 0; i < buttons.size(); i++)
            group.remove((JRadioButton) buttons.get(i));
        removeAll();
        buttons.clear();
        values.clear();
        List available = model == null ? null : model.getAvailableValues(propertyName);
        List selected = model == null ? null : model.getSelectedValues(propertyName);
        String selectedText = (selected == null || selected.isEmpty()) ? null : PropertyValueRenderer.text(selected.get(0));
        if (available != null)
        {
            for (int i = 0; i < available.size(); i++)
            {
                Object v = available.get(i);
                JRadioButton b = new JRadioButton(PropertyValueRenderer.text(v));
                b.setName("propertyValue" + i);
                group.add(b);
                add(b);
                buttons.add(b);
                values.add(v);
                // Matches by equality or by formatted text; every button stays unselected when
                // nothing is selected or no value matches.
                if (selectedText != null && (v.equals(selected.get(0)) || PropertyValueRenderer.text(v).equals(selectedText)))
                    b.setSelected(true);
            }
        }
        // The set of buttons has changed, so the layout must be redone and the panel repainted.
        revalidate();
        repaint();
    }

    /** @return the chosen value, or null */
    public Object getValue()
    {
        // Index i in buttons corresponds to index i in values.
        for (int i = 0; i < buttons.size(); i++)
            if (((JRadioButton) buttons.get(i)).isSelected())
                return values.get(i);
        return null;
    }
}
