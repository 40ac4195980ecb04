package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

/**
 * One value of a property of an EntityAttributeValueModelInterface.
 */
public interface PropertyValueInterface
{
    /** @return the value as stored */
    Object getValue();

    /** @return the value as shown to the user; "" when there is none */
    String getFormattedValue();
}
