package com.ralnoro.swing.visuals.wizard;

/**
 * A page of a wizard. Directions are 1 for forward (the page is entered by Next
 * or left by Back) and 2 for backward, as the wizard's button panel passes them.
 */
public interface WizardPageInterface
{
    /** The page comes into view. */
    public void showPage(int direction);

    /** The page is about to be left; returning <code>false</code> keeps it. */
    public boolean hidePage(int direction);

    /** Whether the button with the given action command is enabled on this page. */
    public boolean isButtonEnabled(String actionCommand);

    /** The wizard is ending; let go of what the page holds. */
    public void cleanup();

    /** The image shown beside the page. */
    public String getStatusImage();

    public void setStatusImage(String imageSource);

    /** A line of text describing the page. */
    public String getPageInfo();
}
