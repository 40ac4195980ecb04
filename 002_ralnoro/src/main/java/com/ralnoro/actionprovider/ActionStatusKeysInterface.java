package com.ralnoro.actionprovider;

/**
 * The action status flags. A status is the bitwise or of the reasons that
 * keep an action from being enabled; an action is enabled when its status is
 * {@link #ENABLED}. An action whose return status holds all the flags of its
 * status is still returned, but disabled; otherwise it is left out.
 */
public interface ActionStatusKeysInterface {
    /** Nothing keeps the action from being used. */
    public static final int ENABLED = 0;
    /** The model is not of a type the action works with. */
    public static final int MODEL_TYPE_DISABLED = 1;
    /** The model is not in a state the action works with. */
    public static final int MODEL_STATE_DISABLED = 2;
    /** The member (row, column, level) is not one the action works with. */
    public static final int MODEL_MEMBER_DISABLED = 4;
    /** The action would set the state that is already current. */
    public static final int IS_CURRENT_STATE_DISABLED = 8;
    /** The action is disabled. */
    public static final int DISABLED = 16;
    /** The viewer keeps the action from being used. */
    public static final int VIEWER_DISABLED = 32;
    /** The action was registered for other values of the area. */
    public static final int AREA_DISABLED = 64;
    /** The command of the action is not supported in this context. */
    public static final int UNSUPPORTED = 128;
}
