/*
 * Builds one of four kinds of value editor, with the kind chosen by the factory method and then
 * fixed, and places it in a parent using GridBagConstraints. Each factory wires a Changes listener
 * to the editing component, so typing, choosing or selecting calls fireChanged, which sends a
 * "valueChanged" ActionEvent to the registered listeners. getEditorValues and setEditorValues
 * switch on kind to read or write the one component that kind created. While setEditorValues
 * writes, it raises settingValues so the component's own events stay silent, and it fires a single
 * change at the end.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.swing.visuals.dataselectors.filters.editors.SimpleDualListSelector;
import com.ralnoro.swing.visuals.dataselectors.filters.editors.ValueEditorInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The value editors a {@link SimpleSelectionValuePicker} builds: a text field or a
 * combo box for one value, a text pane for a list of typed values (one a line) and a
 * dual list selector for a list of values picked from the available ones.
 * <p/>
 * Each factory method adds the new editor to the picker, below the editors already there.
 */
public class SimpleSelectionValueEditor extends JComponent implements ValueEditorInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * Kind codes stored in kind; getEditorValues and setEditorValues switch on them, and
     * DUAL_SELECTOR is handled by their default branch.
     */
    private static final int TEXT_FIELD = 0;
    private static final int COMBO_BOX = 1;
    private static final int TEXT_PANE = 2;
    private static final int DUAL_SELECTOR = 3;

    /**
     * Fixed at construction; only the component matching this kind is created, and the other
     * component fields stay null.
     */
    private final int kind;
    /**
     * ActionListeners registered through addValueEditorActionListener, kept free of nulls and
     * duplicates.
     */
    private final List listeners = new ArrayList();
    private JLabel label;
    private JTextField textField;
    private JComboBox comboBox;
    private JTextArea textPane;
    private SimpleDualListSelector dualSelector;
    /**
     * True only while setEditorValues writes into the component; fireChanged does nothing while it
     * is set.
     */
    private boolean settingValues;

    private SimpleSelectionValueEditor(int kind, String labelText, String name)
    {
        this.kind = kind;
        setLayout(new BorderLayout(0, 2));
        setName(name);
        // The dual selector gets no label here; its own available and selected labels are set in
        // makeDualSelector.
        if (labelText != null && labelText.length() > 0 && kind != DUAL_SELECTOR)
        {
            label = new JLabel(labelText);
            add(label, BorderLayout.NORTH);
        }
    }

    //
    // factories
    //

    public static ValueEditorInterface makeTextField(JComponent parent, String labelText, String name)
    {
        SimpleSelectionValueEditor ed = new SimpleSelectionValueEditor(TEXT_FIELD, labelText, name);
        ed.textField = new JTextField(20);
        ed.textField.getAccessibleContext().setAccessibleName(name);
        // Both document edits and Enter fire a change, so pressing Enter after typing sends one
        // more event with the same text.
        ed.textField.getDocument().addDocumentListener(ed.new Changes());
        ed.textField.addActionListener(ed.new Changes());
        ed.labelFor(ed.textField);
        ed.add(ed.textField, BorderLayout.CENTER);
        addTo(parent, ed, false);
        return ed;
    }

    public static ValueEditorInterface makeComboBox(JComponent parent, String labelText, String name, List values)
    {
        SimpleSelectionValueEditor ed = new SimpleSelectionValueEditor(COMBO_BOX, labelText, name);
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        if (values != null)
            for (int i = 0; i < values.size(); i++)
                m.addElement(values.get(i));
        // Clearing the selection leaves the combo box blank, so getEditorValues returns an empty
        // list until the user picks an item; DefaultComboBoxModel would otherwise select the first
        // element added.
        m.setSelectedItem(null);
        ed.comboBox = new JComboBox(m);
        ed.comboBox.getAccessibleContext().setAccessibleName(name);
        ed.comboBox.addActionListener(ed.new Changes());
        ed.labelFor(ed.comboBox);
        ed.add(ed.comboBox, BorderLayout.CENTER);
        addTo(parent, ed, false);
        return ed;
    }

    public static ValueEditorInterface makeTextPane(JComponent parent, String labelText, String name)
    {
        SimpleSelectionValueEditor ed = new SimpleSelectionValueEditor(TEXT_PANE, labelText, name);
        ed.textPane = new JTextArea(5, 20);
        ed.textPane.getAccessibleContext().setAccessibleName(name);
        ed.textPane.getDocument().addDocumentListener(ed.new Changes());
        ed.labelFor(ed.textPane);
        ed.add(new JScrollPane(ed.textPane), BorderLayout.CENTER);
        // The text pane and the dual selector take spare vertical space (grow true), while the
        // single-value editors only stretch horizontally.
        addTo(parent, ed, true);
        return ed;
    }

    public static ValueEditorInterface makeDualSelector(JComponent parent, String availableLabel, String selectedLabel,
                                                        String name, List values)
    {
        SimpleSelectionValueEditor ed = new SimpleSelectionValueEditor(DUAL_SELECTOR, null, name);
        ed.dualSelector = new SimpleDualListSelector();
        if (availableLabel != null)
            ed.dualSelector.setAvailableListLabel(availableLabel);
        if (selectedLabel != null)
            ed.dualSelector.setSelectedListLabel(selectedLabel);
        // A null values list gives an empty selector.
        ed.dualSelector.setListData(values == null ? new Object[0] : values.toArray());
        ed.dualSelector.addListSelectionListener(ed.new Changes());
        ed.add(ed.dualSelector, BorderLayout.CENTER);
        addTo(parent, ed, true);
        return ed;
    }

    private static void addTo(JComponent parent, SimpleSelectionValueEditor ed, boolean grow)
    {
        // With no parent the editor is built but not placed, and the caller must add it.
        if (parent == null)
            return;
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // RELATIVE row and REMAINDER width put each editor on a new row under the previous one, in
        // the order the factories are called.
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = grow ? 1.0 : 0.0;
        c.fill = grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 4, 0);
        parent.add(ed, c);
    }

    private void labelFor(JComponent c)
    {
        if (label != null)
            label.setLabelFor(c);
    }

    //
    // ValueEditorInterface
    //

    public void addValueEditorActionListener(ActionListener l)
    {
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public void removeValueEditorActionListener(ActionListener l)
    {
        listeners.remove(l);
    }

    public List getEditorValues()
    {
        List r = new ArrayList();
        switch (kind)
        {
            case TEXT_FIELD:
            {
                String s = textField.getText();
                // An empty field yields an empty list rather than a list holding one empty string.
                if (s != null && s.length() > 0)
                    r.add(s);
                break;
            }
            case COMBO_BOX:
                if (comboBox.getSelectedItem() != null)
                    r.add(comboBox.getSelectedItem());
                break;
            case TEXT_PANE:
            {
                // Splits on LF or CRLF and drops blank lines but keeps the untrimmed text; e.g.
                // "a\r\n\r\n b" gives ["a", " b"].
                String[] lines = textPane.getText().split("\r?\n");
                for (int i = 0; i < lines.length; i++)
                    if (lines[i].trim().length() > 0)
                        r.add(lines[i]);
                break;
            }
            default:
                // DUAL_SELECTOR: all selected values, in the order the selector returns them.
                r.addAll(Arrays.asList(dualSelector.getSelectedValues()));
        }
        return r;
    }

    public List setEditorValues(List values)
    {
        // Works on a copy, so the caller's list is left untouched and a null list acts as an empty
        // one.
        List rest = new ArrayList(values == null ? new ArrayList() : values);
        settingValues = true;
        try
        {
            switch (kind)
            {
                case TEXT_FIELD:
                    // Takes only the first value; e.g. [x, y] sets x and returns [y]. A null first
                    // value clears the field and is still consumed.
                    textField.setText(rest.isEmpty() || rest.get(0) == null ? "" : rest.get(0).toString());
                    if (!rest.isEmpty())
                        rest.remove(0);
                    break;
                case COMBO_BOX:
                    if (!rest.isEmpty())
                    {
                        Object v = rest.remove(0);
                        DefaultComboBoxModel m = (DefaultComboBoxModel) comboBox.getModel();
                        // A value not among the offered items is added to the model first, so it
                        // can be shown as selected.
                        if (v != null && m.getIndexOf(v) < 0)
                            m.addElement(v);
                        comboBox.setSelectedItem(v);
                    }
                    else
                        comboBox.setSelectedItem(null);
                    break;
                case TEXT_PANE:
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < rest.size(); i++)
                    {
                        if (i > 0)
                            sb.append('\n');
                        sb.append(rest.get(i) == null ? "" : rest.get(i).toString());
                    }
                    textPane.setText(sb.toString());
                    // The text pane takes every value, one per line, so nothing is left for later
                    // editors; null values become empty lines, which getEditorValues then skips.
                    rest.clear();
                    break;
                }
                default:
                {
                    dualSelector.clearSelection();
                    List notFound = new ArrayList();
                    for (int i = 0; i < rest.size(); i++)
                    {
                        Object v = rest.get(i);
                        // A value counts as taken only if the number of selected indices grows
                        // when it is selected; e.g. if "b" is not listed the count stays the same
                        // and "b" is returned among the leftovers.
                        int before = dualSelector.getSelectedIndices().length;
                        dualSelector.setSelectedValue(v, false);
                        if (dualSelector.getSelectedIndices().length == before)
                            notFound.add(v);
                    }
                    rest = notFound;
                }
            }
        }
        finally
        {
            // Cleared in finally, so a write that throws does not leave the editor permanently
            // silenced.
            settingValues = false;
        }
        // Sends one event after all the component changes, instead of one per document or
        // selection edit.
        fireChanged();
        return rest;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (label != null)
            label.setEnabled(enabled);
        // Only the component of this editor's kind is non-null, so the chain picks that one.
        JComponent c = textField != null ? textField : comboBox != null ? comboBox
                     : textPane != null ? (JComponent) textPane : dualSelector;
        if (c != null)
            c.setEnabled(enabled);
    }

    public String toString()
    {
        // Uses the name given at construction when one was set.
        return getName() == null ? super.toString() : getName();
    }

    protected void fireChanged()
    {
        if (settingValues)
            return;
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "valueChanged");
        // Copies the listeners first, so a listener may add or remove listeners while the event is
        // being delivered.
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((ActionListener) ls[i]).actionPerformed(e);
    }

    /** Tells the listeners of a change of the editing component: typed text, a choice, a selection. */
    private class Changes implements DocumentListener, ActionListener, ListSelectionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            fireChanged();
        }

        public void valueChanged(ListSelectionEvent e)
        {
            fireChanged();
        }

        public void insertUpdate(DocumentEvent e)
        {
            fireChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            fireChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            fireChanged();
        }
    }
}
