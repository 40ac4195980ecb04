package com.ralnoro.collection;

import java.util.EventListener;

/**
 * Hears of changes to the contents of a collection or data model.
 */
public interface ContentsChangedListener extends EventListener
{
    void contentsChanged(ContentsChangedEvent event);
}
