/*
 * Shows a modal dialog with a list of format texts and a text field holding the chosen format.
 * Picking an item in the list copies its text into the field, and the field can also be edited
 * directly; getFormatString reads the field, trimmed. OK, Enter and double-clicking an item close
 * the dialog with cancelled false, while Cancel and the window's close control close it with
 * cancelled true. Callers show the dialog, which blocks until it is hidden, then check
 * wasCancelled before using getFormatString.
 */
package com.ralnoro.swing.visuals.dataselectors.format;

import com.ralnoro.swing.visuals.dataselectors.RB;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog to choose a format: the formats offered (their names, from a format
 * adapter collection) in a list, and the chosen format in a text field that can also be
 * typed into.
 */
public class FormatSelector extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Prefix of every resource key that text() looks up, e.g. FormatSelector.ok.txt.
     */
    public static final String RB_KEY = "FormatSelector.";

    protected DefaultListModel formatsModel = new DefaultListModel();
    protected JList formatsList = new JList(formatsModel);
    protected JTextField formatField = new JTextField(20);
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Starts true and is reset to true each time the dialog is shown, so only close(false) leaves
     * it false.
     */
    private boolean cancelled = true;

    /**
     * @param owner         the component the dialog belongs to
     * @param formats       the formats offered (their toString is the format text)
     * @param visibleRows   how many formats the list shows at once
     * @param currentFormat the format chosen so far, or null
     */
    public FormatSelector(Component owner, Collection formats, int visibleRows, String currentFormat)
    {
        // The owner's window, not the component itself, becomes the dialog parent; a null owner
        // gives an unowned dialog.
        super(windowOf(owner), text("title.txt", "Select Format"), Dialog.ModalityType.APPLICATION_MODAL);
        if (formats != null)
            for (Iterator it = formats.iterator(); it.hasNext(); )
            {
                Object f = it.next();
                // Null entries are skipped; the list holds strings, not the original objects.
                if (f != null)
                    formatsModel.addElement(f.toString());
            }
        formatsList.setName("formatsList");
        formatsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A row count of zero or less falls back to eight rows.
        formatsList.setVisibleRowCount(visibleRows > 0 ? visibleRows : 8);
        formatField.setName("formatField");
        formatField.setText(currentFormat == null ? "" : currentFormat);
        // The current format is preselected only when it exactly matches an offered text;
        // otherwise it appears only in the field.
        if (currentFormat != null && formatsModel.indexOf(currentFormat) >= 0)
        {
            formatsList.setSelectedIndex(formatsModel.indexOf(currentFormat));
            formatsList.ensureIndexIsVisible(formatsList.getSelectedIndex());
        }

        formatsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                Object v = formatsList.getSelectedValue();
                // Waits until a drag selection ends, and ignores the null a cleared selection
                // reports, so clearing the list keeps the typed text.
                if (!e.getValueIsAdjusting() && v != null)
                    formatField.setText(v.toString());
            }
        });
        formatsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // The first click of a double click has already selected the item and copied its
                // text, so closing here accepts that text.
                if (e.getClickCount() == 2 && formatsList.getSelectedValue() != null)
                    close(false);
            }
        });

        okButton = new JButton(text("ok.txt", "OK"));
        cancelButton = new JButton(text("cancel.txt", "Cancel"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                close(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                close(true);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                close(true);
            }
        });
        // Closing from the window frame goes through the windowClosing listener instead, which
        // marks the dialog cancelled.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel listLabel = new JLabel(text("formats.txt", "Formats:"));
        listLabel.setLabelFor(formatsList);
        main.add(listLabel, BorderLayout.NORTH);
        main.add(new JScrollPane(formatsList), BorderLayout.CENTER);
        JPanel fieldPanel = new JPanel(new BorderLayout(5, 0));
        JLabel fieldLabel = new JLabel(text("format.txt", "Format:"));
        fieldLabel.setLabelFor(formatField);
        fieldPanel.add(fieldLabel, BorderLayout.WEST);
        fieldPanel.add(formatField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(fieldPanel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        main.add(south, BorderLayout.SOUTH);
        setContentPane(main);
        // Pressing Enter in the text field triggers OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    private static Window windowOf(Component c)
    {
        if (c == null)
            return null;
        if (c instanceof Window)
            return (Window) c;
        return SwingUtilities.getWindowAncestor(c);
    }

    protected void close(boolean cancel)
    {
        cancelled = cancel;
        setVisible(false);
    }

    public void setVisible(boolean visible)
    {
        // Showing the dialog resets the result, so a reused dialog reports cancel unless OK is
        // chosen again.
        if (visible)
            cancelled = true;
        super.setVisible(visible);
    }

    /** @return true unless the dialog was last closed with OK */
    public boolean wasCancelled()
    {
        return cancelled;
    }

    /** @return the chosen format, or null when none was chosen or typed */
    public String getFormatString()
    {
        // Text made only of whitespace counts as no format.
        String s = formatField.getText().trim();
        return s.length() == 0 ? null : s;
    }

    static String text(String key, String fallback)
    {
        String s = RB.getStringResource(RB_KEY + key);
        // The lookup result is used only when it is non-null and differs from the key itself;
        // otherwise the fallback text is shown.
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }
}
