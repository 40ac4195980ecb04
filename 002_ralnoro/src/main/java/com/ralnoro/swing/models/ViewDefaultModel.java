package com.ralnoro.swing.models;

/**
 * A model (or a component holding one) that makes an empty default model when it
 * is given none, and can tell whether that default is in use.
 */
public interface ViewDefaultModel
{
    /** Whether the model in use is the empty default one. */
    public boolean isDefaultModelAttached();
}
