package com.ralnoro.visuals;

/**
 * A component that can size itself to fit its content.
 */
public interface ResizeToFitInterface
{
    boolean isResizeToFit();

    void setResizeToFit(boolean resizeToFit);

    /** Sizes the component to its content now, when resizeToFit is set. */
    void resizeToFit();
}
