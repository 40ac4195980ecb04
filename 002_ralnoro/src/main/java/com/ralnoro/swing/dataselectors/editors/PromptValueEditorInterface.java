package com.ralnoro.swing.dataselectors.editors;

/**
 * Marks an editor of a prompted value of a filter test; a filter model hands the
 * editor the test to edit and reads the changes back.
 */
public interface PromptValueEditorInterface
{
}
