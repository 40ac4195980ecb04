package com.ralnoro.swing.visuals;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/**
 * Listens to an {@link EditorInterface}: editing starts and stops (focus enters and
 * leaves the editor), the text is modified, and a new value is committed.
 */
public interface EditorListener extends EventListener
{
    public void editingStarted(ChangeEvent e);

    public void editingStopped(ChangeEvent e);

    /** The user changed the editor's text, not yet committed as a value. */
    public void valueModified(ChangeEvent e);

    /** The editor's value changed. */
    public void valueChanged(ChangeEvent e);
}
