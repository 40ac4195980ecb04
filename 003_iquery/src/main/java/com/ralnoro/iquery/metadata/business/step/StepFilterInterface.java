package com.ralnoro.iquery.metadata.business.step;

/**
 * A step made by a user action; the action type says which (the ACTION_ constants).
 */
public interface StepFilterInterface extends StepInterface
{
    /** Keeps members (a filter, or the refresh of an OLAP view). */
    int ACTION_FILTER = 0;

    int ACTION_DRILL_DOWN = 1;

    int ACTION_DRILL_UP = 2;

    int ACTION_RANK = 3;

    int ACTION_EXPAND_ALL = 4;

    int ACTION_COLLAPSE = 5;

    /** Expands a member (shows its children under it). */
    int ACTION_EXPAND = 6;

    int getActionType();

    void setActionType(int actionType);
}
