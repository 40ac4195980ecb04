package com.ralnoro.actionprovider;

/**
 * The action provider of the Swing viewers: its supports make
 * {@link SwingAction}s, and the actions tell the provider's contents changed
 * listeners when their commands change the viewer's contents.
 */
public class SwingActionProvider extends BaseActionProvider {

    public SwingActionProvider() {
        super(SwingAction.class);
    }
}
