package com.ralnoro.dataselectors.filters;

/**
 * The model behind a filter definition: the items that can be filtered and the
 * test node being edited.
 */
public interface SimpleFilterDefinitionModelInterface
{
    public FilterItemListInterface getDataSource();

    /**
     * The test node being edited; setSelection switches the definition to another node.
     */
    public FilterLogicTestNodeInterface getSelection();

    public void setSelection(FilterLogicTestNodeInterface selection);

    public Object getApplicationData();

    public void setApplicationData(Object userData);

    public Object getRootFilterObject();

    public boolean commitChanges();
}
