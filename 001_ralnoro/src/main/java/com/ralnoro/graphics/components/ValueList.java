package com.ralnoro.graphics.components;

/**
 * The formatted values of one data element, one per variable, as a linked
 * list in the order of the matching {@link VariableList}.
 */
public class ValueList {

    private final String formattedValue;
    private ValueList next;

    public ValueList(String formattedValue) {
        this(formattedValue, null);
    }

    public ValueList(String formattedValue, ValueList next) {
        this.formattedValue = formattedValue;
        this.next = next;
    }

    /** @return the value as shown, or null when the element has none */
    public String getFormattedValue() {
        return formattedValue;
    }

    public ValueList getNext() {
        return next;
    }

    public void setNext(ValueList next) {
        this.next = next;
    }
}
