package com.ralnoro.commands;

/**
 * Something whose pending work can be cancelled.
 */
public interface CancelInterface {

    /** Cancels the pending work. */
    public void cancel();
}
