package com.ralnoro.swing.visuals.dataselectors.filters;

import java.util.List;

/**
 * A panel that supplies the values of a filter condition in its own way (system
 * properties, relative time periods) instead of the value picker of the filter
 * definition panel. It fires a "selectionChanged" property change when its
 * selection changes.
 */
public interface FilterValueProviderPanelInterface
{
    /** @return the values chosen in the panel; empty when none */
    List getSelectedValues();

    /** Shows the given values as the chosen ones. */
    void setSelectedValues(List values);

    /** @return true when the panel holds enough values to build a condition */
    boolean isSelectionComplete();
}
