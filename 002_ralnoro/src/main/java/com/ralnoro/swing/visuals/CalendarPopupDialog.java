/*
 * Builds a non-modal, borderless popup around a calendar panel. It disposes of the popup on
 * Escape, or as soon as it stops being the active window, so a click elsewhere closes it.
 */
package com.ralnoro.swing.visuals;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The drop-down window of a date picker: an undecorated window holding a
 * {@link CalendarPanel}. It closes when it loses the focus or on Escape.
 */
public class CalendarPopupDialog extends JDialog
{
    protected CalendarPanel calendarPanel;

    public CalendarPopupDialog(Frame owner, String title, CalendarPanel panel)
    {
        super(owner, title, false);
        init(panel);
    }

    public CalendarPopupDialog(Dialog owner, String title, CalendarPanel panel)
    {
        super(owner, title, false);
        init(panel);
    }

    private void init(CalendarPanel panel)
    {
        this.calendarPanel = panel;
        // setUndecorated must be called before the dialog becomes displayable, which is why it
        // comes before pack.
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JComponent content = (JComponent) getContentPane();
        content.setLayout(new BorderLayout());
        // Without a title bar, the line border outlines the popup. It falls back to gray when the
        // look and feel defines no controlDkShadow colour.
        content.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlDkShadow") == null //$NON-NLS-1$
            ? java.awt.Color.gray : UIManager.getColor("controlDkShadow"))); //$NON-NLS-1$
        if (panel != null) {
            content.add(panel, BorderLayout.CENTER);
        }
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the popup whichever component inside it has the
        // focus.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            public void windowDeactivated(WindowEvent e)
            {
                dispose();
            }
        });
        // Pack sizes the window to the panel's preferred size; a null panel leaves an empty,
        // bordered content pane.
        pack();
    }

    public CalendarPanel getCalendarPanel()
    {
        return calendarPanel;
    }
}
