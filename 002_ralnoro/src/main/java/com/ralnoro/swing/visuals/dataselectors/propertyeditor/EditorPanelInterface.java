package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

/**
 * An editor of one property of an EntityAttributeValueModelInterface.
 */
public interface EditorPanelInterface
{
    /** Shows the current value(s) of the property of the model for editing. */
    void setModel(EntityAttributeValueModelInterface model, String propertyName);

    /**
     * @return the edited value: a String for text fields, the chosen
     *         {@link PropertyValueInterface} for single choices, a List of them for
     *         multiple choices, a java.util.Date (or null) for dates and times
     */
    Object getValue();
}
