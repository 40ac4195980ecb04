package com.ralnoro.models.itemlistmanager.tree;

import java.util.EventListener;

/**
 * Listens to the items of an {@link ILMTree}.
 */
public interface ILMModelListener extends EventListener {

    void itemInserted(ILMModelEvent e);

    void itemChanged(ILMModelEvent e);

    void itemMoved(ILMModelEvent e);

    void itemRemoved(ILMModelEvent e);
}
