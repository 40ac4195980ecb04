/*
 * Shows the first selected value of a property as text in a single field, using the formatted
 * value for a PropertyValueInterface, and returns the field's text as the value.
 */
package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a property as free text.
 */
public class TextFieldEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected JTextField textField = new JTextField(20);

    public TextFieldEditorPanel()
    {
        super(new BorderLayout());
        textField.setName("propertyValueField");
        add(textField, BorderLayout.NORTH);
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        List values = model == null ? null : model.getSelectedValues(propertyName);
        String text = "";
        if (values != null && !values.isEmpty() && values.get(0) != null)
        {
            Object v = values.get(0);
            text = v instanceof PropertyValueInterface ? ((PropertyValueInterface) v).getFormattedValue() : v.toString();
        }
        // No values, a null first value or a null formatted text all give an empty field.
        textField.setText(text == null ? "" : text);
    }

    public Object getValue()
    {
        // Returns a String, empty when nothing is typed.
        return textField.getText();
    }
}
