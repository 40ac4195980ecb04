package com.ralnoro.actionprovider;

/**
 * A web action that opens a selector (a dialog served by the selector
 * servlet) in a window of its own, of the given size, modal or not.
 */
public class SelectorAction extends HttpAction {

    private int selectorWidth = 500;
    private int selectorHeight = 400;
    private boolean modal;

    public SelectorAction() {
        super();
    }

    public int getSelectorWidth() {
        return selectorWidth;
    }

    public void setSelectorWidth(int selectorWidth) {
        this.selectorWidth = selectorWidth;
    }

    public int getSelectorHeight() {
        return selectorHeight;
    }

    public void setSelectorHeight(int selectorHeight) {
        this.selectorHeight = selectorHeight;
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    void copyHttpState(HttpAction target) {
        super.copyHttpState(target);
        if (target instanceof SelectorAction) {
            SelectorAction s = (SelectorAction)target;
            s.selectorWidth = selectorWidth;
            s.selectorHeight = selectorHeight;
            s.modal = modal;
        }
    }

    public void reset() {
        super.reset();
        selectorWidth = 500;
        selectorHeight = 400;
        modal = false;
    }
}
