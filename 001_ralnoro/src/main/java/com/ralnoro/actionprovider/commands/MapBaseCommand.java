package com.ralnoro.actionprovider.commands;

import com.ralnoro.commands.BaseContentsChangedCommand;

/**
 * Base class of the map commands that change the map (zoom, pan, select,
 * ...). A subclass sets {@link #contentsChanged}, fills {@link #eventInfo}
 * and sets the event source when it has changed the map, so the action sends
 * a contents changed event.
 */
public abstract class MapBaseCommand extends BaseContentsChangedCommand {

    /**
     * The name is handed to the contents changed command base unchanged.
     */
    public MapBaseCommand(String name) {
        super(name);
    }
}
