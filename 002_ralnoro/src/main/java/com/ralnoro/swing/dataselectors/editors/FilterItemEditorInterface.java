package com.ralnoro.swing.dataselectors.editors;

/**
 * Marks an editor of the item a filter test is on; a filter model hands the
 * editor the test to edit and reads the changes back.
 */
public interface FilterItemEditorInterface
{
}
