package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The model of an EntityAttributeValuePanel: a set of named properties (attributes of
 * an entity), each with a label, a type, its current values and the editor that edits it.
 */
public interface EntityAttributeValueModelInterface
{
    /** Date, time and timestamp property types, as returned by {@link #getType(String)}. */
    int TYPE_DATE = 5;
    int TYPE_TIME = 7;
    int TYPE_TIMESTAMP = 8;

    /** @return the properties: property name to its label, in the given locale */
    Map getProperties(Locale locale);

    /** @return extra name/value pairs shown beside the editor of the property; may be null */
    Map getSupplementalProperties(String propertyName);

    /**
     * @param editorKind the kind of editor asked for ("JavaPanel" for Swing)
     * @return the class name of the editor panel of the property, or null for a text field
     */
    String getEditor(String propertyName, String editorKind);

    /** @return the type of the property, one of the TYPE_ constants for dates and times */
    int getType(String propertyName);

    boolean isRequired(String propertyName);

    /** @return the current values of the property ({@link PropertyValueInterface}s) */
    List getSelectedValues(String propertyName);

    /** @return the values the property can take ({@link PropertyValueInterface}s), empty when free */
    List getAvailableValues(String propertyName);

    /**
     * Sets the value of a property, as an editor panel returns it.
     *
     * @throws IllegalArgumentException when the value is not allowed; the message says why
     */
    void setValue(String propertyName, Object value);

    /** Stores the values set so far. */
    boolean commitChanges();
}
