package com.ralnoro.swing.visuals;

import java.awt.Component;

/**
 * An editor of one value: a component to show, the value, and listeners told about
 * editing.
 */
public interface EditorInterface
{
    /** The component to put on screen. */
    public Component getEditorComponent();

    public Object getValue();

    public void setValue(Object value);

    /** Whether the user is editing (the editor has the focus). */
    public boolean isEditing();

    public void addEditorListener(EditorListener listener);

    public void removeEditorListener(EditorListener listener);

    public EditorListener[] getEditorListeners();

    /**
     * Removes the listeners the editor put on other objects, so that it can be freed;
     * an editor that puts none has nothing to do.
     */
    public default void removeListeners()
    {
    }
}
