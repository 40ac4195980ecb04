/*
 * Hosts one options panel in a dialog and drives the panel's apply, cancel and close callbacks
 * from the buttons, the window's close box and Escape. The buttons to show are given as bit flags,
 * laid out as a bottom row or as a right column. The dialog listens to the panel's "contentsValid"
 * property and enables OK and Apply only while the contents are valid. OK closes only if the
 * contents are still valid after applying. The cancelled flag records how the dialog last closed.
 */
package com.ralnoro.swing.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * A dialog that shows a {@link PanelInterface} with OK, Cancel and optionally Apply
 * buttons (Yes and No when the panel asks for them). OK applies the panel and
 * closes, Cancel (or closing the window, or Escape) cancels it and closes.
 */
public class OptionsDialog extends JDialog implements ActionListener, PropertyChangeListener
{
    /**
     * Prefix of the resource keys for the button texts.
     */
    public static final String RB_KEY = "OptionsDialog."; //$NON-NLS-1$

    /**
     * Bit flags, combined with OR; for example OK_CANCEL_BUTTONS is 1 | 2 = 3.
     */
    public static final int OK_BUTTON = 1;
    public static final int CANCEL_BUTTON = 2;
    public static final int APPLY_BUTTON = 4;
    public static final int OK_CANCEL_BUTTONS = OK_BUTTON | CANCEL_BUTTON;

    /** Button location: a row under the panel. */
    public static final int BUTTONS_BOTTOM = SwingConstants.BOTTOM;
    /** Button location: a column to the right of the panel. */
    public static final int BUTTONS_RIGHT = SwingConstants.RIGHT;

    protected PanelInterface panel;
    protected int buttons;
    protected int buttonLocation;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton applyButton;
    protected JPanel buttonPanel;
    /**
     * Reset on each showing and on OK; set by cancel.
     */
    protected boolean cancelled;

    public OptionsDialog(Frame parent, String title, boolean modal)
    {
        this(parent, title, modal, OK_CANCEL_BUTTONS, BUTTONS_BOTTOM);
    }

    public OptionsDialog(Frame parent, String title, boolean modal, int buttons, int buttonLocation)
    {
        super(parent, title, modal);
        this.buttons = buttons;
        this.buttonLocation = buttonLocation;
        init();
    }

    public OptionsDialog(Frame parent, PanelInterface contents, boolean modal)
    {
        this(parent, contents, modal, OK_CANCEL_BUTTONS, BUTTONS_BOTTOM);
    }

    public OptionsDialog(Frame parent, PanelInterface contents, boolean modal, int buttons, int buttonLocation)
    {
        // The cast selects the title constructor over the panel one. The null title lets setPanel
        // take the panel's own dialog title.
        this(parent, (String) null, modal, buttons, buttonLocation);
        setPanel(contents);
    }

    private void init()
    {
        // Closing the window does nothing by itself, so the listener below routes it through
        // cancel and the panel's callbacks run.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
        // Escape anywhere in the focused window cancels, like the Cancel button.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getContentPane().setLayout(new BorderLayout(5, 5));
        buildButtons();
    }

    protected void buildButtons()
    {
        // All three buttons are always created, even when not added, because updateButtons and
        // setPanel use them unconditionally.
        boolean right = (buttonLocation == BUTTONS_RIGHT);
        // The right column is a one-column grid with equal-sized buttons; the bottom row is
        // right-aligned.
        buttonPanel = new JPanel(right ? (java.awt.LayoutManager) new GridLayout(0, 1, 5, 5)
                                       : new FlowLayout(FlowLayout.TRAILING, 5, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        okButton = new JButton(RB.getStringResource(RB_KEY, "ok.txt")); //$NON-NLS-1$
        cancelButton = new JButton(RB.getStringResource(RB_KEY, "cancel.txt")); //$NON-NLS-1$
        applyButton = new JButton(RB.getStringResource(RB_KEY, "apply.txt")); //$NON-NLS-1$
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        applyButton.addActionListener(this);
        if ((buttons & OK_BUTTON) != 0) {
            buttonPanel.add(okButton);
            // Enter presses OK.
            getRootPane().setDefaultButton(okButton);
        }
        if ((buttons & CANCEL_BUTTON) != 0) {
            buttonPanel.add(cancelButton);
        }
        if ((buttons & APPLY_BUTTON) != 0) {
            buttonPanel.add(applyButton);
        }
        if (right) {
            // Placing the column at the top of a holder keeps the buttons at the top and stops
            // them stretching over the dialog's height.
            JPanel holder = new JPanel(new BorderLayout());
            holder.add(buttonPanel, BorderLayout.NORTH);
            getContentPane().add(holder, BorderLayout.EAST);
        }
        else {
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }
    }

    /** The panel shown, or <code>null</code>. */
    public PanelInterface getPanel()
    {
        return panel;
    }

    public void setPanel(PanelInterface newPanel)
    {
        // The old panel is detached and loses the listener, so its validity changes no longer
        // touch these buttons.
        if (panel != null) {
            panel.getPanel().removePropertyChangeListener("contentsValid", this); //$NON-NLS-1$
            getContentPane().remove(panel.getPanel());
        }
        panel = newPanel;
        if (panel != null) {
            JComponent comp = panel.getPanel();
            comp.addPropertyChangeListener("contentsValid", this); //$NON-NLS-1$
            getContentPane().add(comp, BorderLayout.CENTER);
            // A title already set wins over the panel's title.
            if (getTitle() == null || getTitle().length() == 0) {
                setTitle(panel.getDialogTitle());
            }
            if (panel.isYesNo()) {
                okButton.setText(RB.getStringResource(RB_KEY, "yes.txt")); //$NON-NLS-1$
                cancelButton.setText(RB.getStringResource(RB_KEY, "no.txt")); //$NON-NLS-1$
            }
            updateButtons();
        }
        // Relayout after swapping the centre component.
        getContentPane().validate();
    }

    protected void updateButtons()
    {
        // With no panel, OK and Apply stay enabled.
        boolean valid = (panel == null) || panel.isContentsValid();
        okButton.setEnabled(valid);
        applyButton.setEnabled(valid);
    }

    /**
     * Registered only for "contentsValid", so every event here is a validity change.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        updateButtons();
    }

    /** Whether the dialog was last closed by Cancel (or by closing the window). */
    public boolean wasCancelled()
    {
        return cancelled;
    }

    public void setVisible(boolean visible)
    {
        if (visible) {
            // Each showing starts as not cancelled, so wasCancelled reflects only the latest
            // close.
            cancelled = false;
            if (panel != null && (getTitle() == null || getTitle().length() == 0)) {
                setTitle(panel.getDialogTitle());
            }
            updateButtons();
        }
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == okButton) {
            ok();
        }
        else if (source == cancelButton) {
            cancel();
        }
        else if (source == applyButton) {
            if (panel != null) {
                panel.onApply();
            }
        }
    }

    /** Applies the panel and closes; stays open when the panel finds its contents not valid. */
    protected void ok()
    {
        // Applying can make the contents invalid. The dialog then stays open with cancelled false,
        // and onClose is not called.
        cancelled = false;
        if (panel != null) {
            panel.onApply();
            if (!panel.isContentsValid()) {
                return;
            }
            panel.onClose();
        }
        // Passing false to the override only hides the dialog.
        setVisible(false);
    }

    /** Cancels the panel and closes. */
    protected void cancel()
    {
        // The flag is set before the callbacks, so a panel that asks wasCancelled during them
        // already sees true.
        cancelled = true;
        if (panel != null) {
            panel.onCancel();
            panel.onClose();
        }
        super.setVisible(false);
    }
}
