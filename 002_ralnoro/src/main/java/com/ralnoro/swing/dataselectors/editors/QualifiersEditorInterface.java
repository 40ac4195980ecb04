package com.ralnoro.swing.dataselectors.editors;

/**
 * Marks an editor of the qualifiers of a filter item; a filter model hands the
 * editor the test to edit and reads the changes back.
 */
public interface QualifiersEditorInterface
{
}
