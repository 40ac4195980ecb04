package com.ralnoro.models.itemlistmanager.tree;

import java.util.EventObject;

/**
 * Tells which items (tree nodes) of an {@link ILMTree} were inserted, changed, moved or removed.
 */
public class ILMModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object[] m_children;

    public ILMModelEvent(Object source, Object[] children) {
        super(source);
        m_children = children == null ? new Object[0] : children;
    }
}
