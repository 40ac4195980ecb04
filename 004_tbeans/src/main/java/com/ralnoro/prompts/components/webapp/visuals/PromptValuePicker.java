package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValues;

/**
 * The value picker of a prompt: a value picker whose list of values is shown a page at a time.
 */
public class PromptValuePicker extends ValuePicker {
    private static final long serialVersionUID = 1L;
    private int m_pageSize = -1;

    /** See {@link ValuePicker#ValuePicker(ValueProviderInterface, int, int, Object, boolean, SupportedSpecialValues, DataTypeInterface, Object)}. */
    public PromptValuePicker(ValueProviderInterface valueProvider, int displayType, int selectionMode, Object initialValue,
            boolean editable, SupportedSpecialValues specialValues, DataTypeInterface dataType, Object dataProvider, int pageSize) {
        super(valueProvider, displayType, selectionMode, initialValue, editable, specialValues, dataType, dataProvider);
        setPageSize(pageSize);
    }

    /** The number of values shown at a time, -1 for all. */
    public int getPageSize() {
        return m_pageSize;
    }

    public void setPageSize(int pageSize) {
        m_pageSize = pageSize < 0 ? -1 : pageSize;
    }
}
