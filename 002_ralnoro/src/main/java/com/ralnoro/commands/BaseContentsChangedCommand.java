package com.ralnoro.commands;

import java.util.HashMap;

/**
 * Base class of the commands that report a contents changed event: a
 * subclass sets {@link #contentsChanged}, fills {@link #eventInfo} and sets
 * the event source when an execution has changed its target.
 */
public abstract class BaseContentsChangedCommand extends BaseCommand implements ContentsChangedInterface {

    /** What the last execution did, sent with the contents changed event. */
    protected HashMap eventInfo = new HashMap(3);
    /** Whether the last execution changed the target. */
    protected boolean contentsChanged;
    /** The object the event is about. */
    protected Object eventSource;

    public BaseContentsChangedCommand(String name) {
        super(name);
    }

    public BaseContentsChangedCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    public boolean isContentsChanged() {
        return contentsChanged;
    }

    public HashMap getEventInfo() {
        return contentsChanged ? eventInfo : null;
    }

    public Object getEventSource() {
        return eventSource;
    }

    public void setEventSource(Object eventSource) {
        this.eventSource = eventSource;
    }
}
