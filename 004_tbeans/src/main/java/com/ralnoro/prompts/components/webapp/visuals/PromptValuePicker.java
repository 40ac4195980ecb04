package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;

/**
 * The value picker of a prompt: a value picker whose list of values is shown a page at a time.
 */
public class PromptValuePicker extends ValuePicker {
    private static final long serialVersionUID = 1L;
    private int m_pageSize = -1;

    public PromptValuePicker() {
        super();
    }

    /** The number of values shown at a time, -1 for all. */
    public int getPageSize() {
        return m_pageSize;
    }

    public void setPageSize(int pageSize) {
        m_pageSize = pageSize < 0 ? -1 : pageSize;
    }
}
