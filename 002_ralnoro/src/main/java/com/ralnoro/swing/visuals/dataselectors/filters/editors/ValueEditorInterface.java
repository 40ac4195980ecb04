package com.ralnoro.swing.visuals.dataselectors.filters.editors;

import java.awt.event.ActionListener;
import java.util.List;

/**
 * One value editor of a SimpleSelectionValuePicker: a component that shows and collects
 * some of the values of a filter condition.
 */
public interface ValueEditorInterface
{
    /** Listeners hear an ActionEvent whenever the values in the editor change. */
    void addValueEditorActionListener(ActionListener listener);

    void removeValueEditorActionListener(ActionListener listener);

    /** @return the values the editor holds now; an empty list when it holds none */
    List getEditorValues();

    /**
     * Puts values into the editor. The editor takes the values it can hold, from the
     * front of the list.
     *
     * @return the values it did not take, for the next editor
     */
    List setEditorValues(List values);
}
