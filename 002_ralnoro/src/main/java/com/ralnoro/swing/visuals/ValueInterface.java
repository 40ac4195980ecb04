package com.ralnoro.swing.visuals;

/**
 * A component that holds one value.
 */
public interface ValueInterface
{
    /**
     * Returns the value the component currently holds.
     */
    public Object getValue();

    /**
     * Replaces the component's value.
     */
    public void setValue(Object value);
}
