package com.ralnoro.swing.visuals;

import javax.swing.JComponent;

/**
 * A panel shown in an {@link OptionsDialog}: the dialog calls it when the user
 * applies, cancels or closes, and asks it for its titles and help.
 */
public interface PanelInterface
{
    /** Apply the user's changes. */
    public void onApply();

    /** Throw away the user's changes. */
    public void onCancel();

    /** The dialog is closing (after apply or cancel). */
    public void onClose();

    public String getDialogTitle();

    public String getTabTitle();

    /** The component to show. */
    public JComponent getPanel();

    /** The help topic of the panel, or <code>null</code>. */
    public String getHelpID();

    /** Whether the dialog should offer Yes and No instead of OK and Cancel. */
    public boolean isYesNo();

    /** Whether the panel's contents can be applied; the dialog enables OK accordingly. */
    public boolean isContentsValid();

    public void setContentsValid(boolean valid);
}
