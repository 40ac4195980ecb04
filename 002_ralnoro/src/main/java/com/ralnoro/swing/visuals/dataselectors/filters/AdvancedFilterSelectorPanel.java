/*
 * Swing panel for defining one filter test: an item combo filled from the model's data source, a
 * qualifier combo filled from the chosen item, a condition combo filled from the effective
 * (qualified) item, and a value picker sized by the condition's argument count. A user change
 * reaches itemChanged, qualifierChanged or conditionChanged through the combos' action listeners;
 * each reloads the lists below it and ends with fireSelectionComplete. The shared updating flag
 * mutes those listeners while the panel rebuilds lists itself. updateFromSelection pushes the
 * edited node into the components, and applyToSelection copies the choices back. conditionChanged
 * computes possibleValues and valuesEditable, which toEditorValues then relies on, so it must run
 * before values are converted.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.DataRetrievalError;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterConditionInterface;
import com.ralnoro.dataselectors.filters.FilterConditionListInterface;
import com.ralnoro.dataselectors.filters.FilterException;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterQualifierInterface;
import com.ralnoro.dataselectors.filters.FilterQualifierListInterface;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.filters.FilterValuesInterface;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The filter definition part of the advanced filter selector: the user picks a filter
 * item (column), its qualifier when it has any, a condition and the values of the
 * condition. The panel edits one test node, handed in with
 * {@link #setSelectionModel(FilterLogicTestNodeInterface)} and read back, with the
 * choices applied, by {@link #getChangableSelectionModel()}.
 * <p/>
 * Whenever the choices change the panel fires a "selectionComplete" property change
 * whose new value tells whether the definition is complete enough to be added.
 */
public class AdvancedFilterSelectorPanel extends JComponent implements LayoutConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * Prefix of every resource key; text("itemLabel.txt", ...) looks up
     * "AdvancedFilterSelectorPanel.itemLabel.txt".
     */
    public static final String RB_KEY = "AdvancedFilterSelectorPanel.";
    /**
     * Property name fired by fireSelectionComplete; its new value is a Boolean.
     */
    public static final String SELECTION_COMPLETE = "selectionComplete";
    private static final int GAP = 5;

    protected AdvancedFilterModelInterface model;
    /**
     * Node being edited; setSelectionModel keeps it non-null in all three of its branches, so
     * applyToSelection can write to it without checks.
     */
    protected DefaultFilterLogicTestNode selection = new DefaultFilterLogicTestNode();

    protected JLabel itemLabel;
    protected JComboBox itemComboBox;
    protected JLabel qualifierLabel;
    protected JComboBox qualifierComboBox;
    protected JLabel conditionLabel;
    protected JComboBox conditionComboBox;
    protected JLabel valuesLabel;
    protected SimpleSelectionValuePicker valuePicker;
    protected JLabel expressionLabel;
    protected JTextArea expressionTextArea;
    protected JScrollPane expressionScrollPane;

    /**
     * The item combo is enabled only while the panel is enabled and both this flag and
     * itemSelectorEnabled are true.
     */
    private boolean itemSelectable = true;
    private boolean itemSelectorEnabled = true;
    /**
     * Remembered so that setEnabled can reapply the field state after the panel is re-enabled.
     */
    private boolean olapFieldsEnabled = true;
    private boolean qualifiersVisible = true;
    private boolean promptEditingAllowed = true;
    private boolean combinationsVisible;
    private String errorDialogTitle;
    /**
     * True while the panel changes its combos itself; the action listeners check it so that
     * programmatic setModel or setSelectedItem calls do not re-enter itemChanged and the like.
     */
    private boolean updating;
    /**
     * Values offered for the current effective item, set by conditionChanged and read by
     * toEditorValues; empty when the item offers none or retrieval failed.
     */
    private List possibleValues = Collections.EMPTY_LIST;
    /**
     * Whether the value editors accept typed text, derived in conditionChanged; toEditorValues
     * converts to texts when true and to matching possible values when false.
     */
    private boolean valuesEditable = true;

    /**
     * The steps run in order: layout and listeners need the components to exist, and hiding the
     * expression area last needs its label and scroll pane.
     */
    public AdvancedFilterSelectorPanel()
    {
        createComponents();
        layoutComponents();
        addListeners();
        setCombinationsVisible(false);
    }

    protected void createComponents()
    {
        itemLabel = new JLabel();
        // The '&' in the text marks the mnemonic letter, here C for the column label.
        setComponentMnemonics(text("itemLabel.txt", "&Column:"), itemLabel);
        itemComboBox = new JComboBox();
        itemComboBox.setName("filterItemComboBox");
        // LabelRenderer shows each entry's label rather than its toString.
        itemComboBox.setRenderer(new LabelRenderer());
        itemLabel.setLabelFor(itemComboBox);

        qualifierLabel = new JLabel();
        setComponentMnemonics(text("qualifierLabel.txt", "&Qualifier:"), qualifierLabel);
        qualifierComboBox = new JComboBox();
        qualifierComboBox.setName("filterQualifierComboBox");
        qualifierComboBox.setRenderer(new LabelRenderer());
        qualifierLabel.setLabelFor(qualifierComboBox);

        conditionLabel = new JLabel();
        setComponentMnemonics(text("conditionLabel.txt", "Co&ndition:"), conditionLabel);
        conditionComboBox = new JComboBox();
        conditionComboBox.setName("filterConditionComboBox");
        conditionComboBox.setRenderer(new LabelRenderer());
        conditionLabel.setLabelFor(conditionComboBox);

        valuesLabel = new JLabel();
        setComponentMnemonics(text("valuesLabel.txt", "&Value(s):"), valuesLabel);
        valuePicker = new SimpleSelectionValuePicker();
        valuePicker.setName("filterValuePicker");

        expressionLabel = new JLabel();
        setComponentMnemonics(text("expressionLabel.txt", "Filter e&xpression:"), expressionLabel);
        // Read-only area of 3 rows and 40 columns that wraps at word boundaries.
        expressionTextArea = new JTextArea(3, 40);
        expressionTextArea.setEditable(false);
        expressionTextArea.setLineWrap(true);
        expressionTextArea.setWrapStyleWord(true);
        expressionTextArea.setName("filterExpressionTextArea");
        expressionScrollPane = new JScrollPane(expressionTextArea);
        expressionLabel.setLabelFor(expressionTextArea);
    }

    protected void layoutComponents()
    {
        // Two-column grid: rows 0 to 3 hold label and field pairs, row 4 the expression label and
        // row 5 its scroll pane, both spanning the two columns.
        setLayout(new GridBagLayout());
        int row = 0;
        addRow(itemLabel, itemComboBox, row++, false);
        addRow(qualifierLabel, qualifierComboBox, row++, false);
        addRow(conditionLabel, conditionComboBox, row++, false);
        addRow(valuesLabel, valuePicker, row++, true);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        // Top inset separates the expression label from the values row above it.
        c.insets = new Insets(GAP, 0, 0, 0);
        add(expressionLabel, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(expressionScrollPane, c);
    }

    /**
     * Labels go in column 0 and fields in column 1, which takes all extra width; with grow the row
     * also takes extra height and fills both ways, and the label is anchored to the top-left so it
     * stays beside the first line of a tall field.
     */
    private void addRow(JLabel label, JComponent field, int row, boolean grow)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = grow ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, GAP, GAP);
        add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = grow ? 1.0 : 0.0;
        c.fill = grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, GAP, 0);
        add(field, c);
    }

    /**
     * Condition changes rebuild the picker and fire completeness themselves (fire=true); picker
     * changes only re-check completeness.
     */
    protected void addListeners()
    {
        itemComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (!updating)
                    itemChanged();
            }
        });
        qualifierComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (!updating)
                    qualifierChanged();
            }
        });
        conditionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (!updating)
                    conditionChanged(true);
            }
        });
        valuePicker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (!updating)
                    fireSelectionComplete();
            }
        });
    }

    /** Sets the filter model; its data source lists the filter items offered. */
    public void setModel(Object m)
    {
        AdvancedFilterModelInterface old = model;
        // Any object that is not a filter model is treated as no model, which leaves the item list
        // empty.
        model = (m instanceof AdvancedFilterModelInterface) ? (AdvancedFilterModelInterface) m : null;
        updating = true;
        // Built under updating so that installing the new combo model does not run itemChanged.
        try
        {
            DefaultComboBoxModel items = new DefaultComboBoxModel();
            FilterItemListInterface source = model == null ? null : model.getDataSource();
            List list = source == null ? null : source.getFilterItemList();
            if (list != null)
                for (int i = 0; i < list.size(); i++)
                    items.addElement(list.get(i));
            // DefaultComboBoxModel selects the first element added to it, so the selection is
            // cleared here; updateFromSelection then picks the node's item or the first one.
            items.setSelectedItem(null);
            itemComboBox.setModel(items);
        }
        finally
        {
            updating = false;
        }
        updateItemSelectorEnabled();
        updateFromSelection();
        firePropertyChange("model", old, model);
    }

    /** Makes the panel edit the given node (a copy is made when it is not editable). */
    public void setSelectionModel(FilterLogicTestNodeInterface node)
    {
        // A DefaultFilterLogicTestNode is edited in place, so the caller's object changes when
        // choices are applied; other implementations go through a new DefaultFilterLogicTestNode
        // built from them, and null gives an empty node.
        if (node instanceof DefaultFilterLogicTestNode)
            selection = (DefaultFilterLogicTestNode) node;
        else if (node != null)
            selection = new DefaultFilterLogicTestNode(node);
        else
            selection = new DefaultFilterLogicTestNode();
        updateFromSelection();
    }

    /** @return the edited node with the current choices of the panel applied to it */
    public FilterLogicTestNodeInterface getChangableSelectionModel()
    {
        // Choices are applied first, so the returned node matches the panel; the same object is
        // returned each time and later calls change it again.
        applyToSelection();
        return selection;
    }

    /** Selects a filter item, as if the user had picked it. */
    public void setSelectedItem(FilterItemInterface item)
    {
        // Returning early when the item is already chosen keeps the current qualifier and
        // condition.
        if (item != null && item.equals(itemComboBox.getSelectedItem()))
            return;
        // An item missing from the list is appended so the combo can show it.
        if (item != null && ((DefaultComboBoxModel) itemComboBox.getModel()).getIndexOf(item) < 0)
            ((DefaultComboBoxModel) itemComboBox.getModel()).addElement(item);
        // The selection is made under updating so the listener does not run itemChanged; it is
        // then called once explicitly, also for null, which empties the qualifier and condition
        // lists.
        updating = true;
        try
        {
            itemComboBox.setSelectedItem(item);
        }
        finally
        {
            updating = false;
        }
        itemChanged();
    }

    public FilterItemInterface getSelectedItem()
    {
        return (FilterItemInterface) itemComboBox.getSelectedItem();
    }

    //
    // state flags
    //

    public boolean isItemSelectable()
    {
        return itemSelectable;
    }

    /** When false the filter item is fixed: the item combo box is disabled. */
    public void setItemSelectable(boolean b)
    {
        itemSelectable = b;
        updateItemSelectorEnabled();
    }

    public void setFilterItemSelectorEnabledState(boolean enabled)
    {
        itemSelectorEnabled = enabled;
        updateItemSelectorEnabled();
    }

    private void updateItemSelectorEnabled()
    {
        // Combines the panel's own enabled state with both item flags; the label follows the
        // combo.
        boolean e = isEnabled() && itemSelectable && itemSelectorEnabled;
        itemComboBox.setEnabled(e);
        itemLabel.setEnabled(e);
    }

    /** Enables the fields that define the OLAP filter: qualifier, condition and values. */
    public void setOLAPFieldsEnabled(boolean enabled)
    {
        olapFieldsEnabled = enabled;
        // The fields are enabled only when the panel is enabled too; the flag is kept so
        // setEnabled can restore them.
        boolean e = isEnabled() && enabled;
        qualifierComboBox.setEnabled(e);
        qualifierLabel.setEnabled(e);
        conditionComboBox.setEnabled(e);
        conditionLabel.setEnabled(e);
        valuePicker.setEnabled(e);
        valuesLabel.setEnabled(e);
    }

    public boolean isQualifiersVisible()
    {
        return qualifiersVisible;
    }

    public void setQualifiersVisible(boolean visible)
    {
        qualifiersVisible = visible;
        updateQualifierVisibility();
    }

    public boolean isPromptEditingAllowed()
    {
        return promptEditingAllowed;
    }

    public void setPromptEditingAllowed(boolean allowed)
    {
        promptEditingAllowed = allowed;
    }

    /** The expression of the whole filter is shown while the combinations area is open. */
    public void setCombinationsVisible(boolean visible)
    {
        combinationsVisible = visible;
        // Hiding the expression label and scroll pane frees their grid rows; revalidate updates
        // the layout.
        expressionLabel.setVisible(visible);
        expressionScrollPane.setVisible(visible);
        revalidate();
    }

    public void updateExpressionText(String text)
    {
        // Null shows as empty text; the caret is moved to 0 so the scroll pane shows the start of
        // a long expression.
        expressionTextArea.setText(text == null ? "" : text);
        expressionTextArea.setCaretPosition(0);
    }

    public String getExpressionText()
    {
        return expressionTextArea.getText();
    }

    public String getErrorDialogTitle()
    {
        return errorDialogTitle;
    }

    public void setErrorDialogTitle(String title)
    {
        errorDialogTitle = title;
    }

    public void setEnabled(boolean enabled)
    {
        // Each child state combines the panel state with its own flag, so all of them are derived
        // again here.
        super.setEnabled(enabled);
        updateItemSelectorEnabled();
        setOLAPFieldsEnabled(olapFieldsEnabled);
        expressionTextArea.setEnabled(enabled);
    }

    /** Sets text and mnemonic ('&amp;' marks the mnemonic letter) of a label or button. */
    public void setComponentMnemonics(String text, JComponent component)
    {
        // Null text leaves the component unchanged; components other than JLabel or AbstractButton
        // are ignored.
        if (text == null)
            return;
        if (component instanceof JLabel)
            Util.configureMnemonicForLabel((JLabel) component, text);
        else if (component instanceof AbstractButton)
            Util.configureMnemonicForButton((AbstractButton) component, text);
    }

    //
    // completeness and validation
    //

    /** @return true when item, condition and all the values the condition needs are chosen */
    public boolean isSelectionComplete()
    {
        // The qualifier counts only when the item requires one and offers at least one; a
        // condition with two arguments needs the picker to report its values complete and a
        // non-empty value list.
        FilterItemInterface item = getSelectedItem();
        if (item == null)
            return false;
        if (item.isQualifierRequired() && qualifierComboBox.getItemCount() > 0
            && qualifierComboBox.getSelectedItem() == null)
            return false;
        FilterConditionInterface cond = (FilterConditionInterface) conditionComboBox.getSelectedItem();
        if (cond == null)
            return false;
        // Conditions without arguments need no values.
        if (cond.getConditionArgumentCount() == 0)
            return true;
        return valuePicker.areValuesComplete() && !valuePicker.getEditorValues().isEmpty();
    }

    /**
     * Checks the definition: it must be complete and the model must accept it. Shows an
     * error message and returns false otherwise.
     */
    public boolean validateFilterDefinition()
    {
        // Completeness is checked before the choices are applied; without a model a complete
        // definition is accepted.
        String title = errorDialogTitle != null ? errorDialogTitle : text("errorTitle.txt", "Filter");
        if (!isSelectionComplete())
        {
            JOptionPane.showMessageDialog(this, text("incomplete.txt", "The filter definition is not complete."),
                                          title, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Applied first so the model checks the current choices, not the node's older state.
        applyToSelection();
        if (model == null)
            return true;
        try
        {
            if (model.isValidFilter(selection))
                return true;
            JOptionPane.showMessageDialog(this, text("invalid.txt", "The filter definition is not valid."),
                                          title, JOptionPane.ERROR_MESSAGE);
        }
        catch (FilterException e)
        {
            // The cause's message is preferred; if the message is null, toString is shown in the
            // dialog.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            String msg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
            JOptionPane.showMessageDialog(this,
                                          MessageFormat.format(text("invalid.fmt.txt", "The filter definition is not valid: {0}"),
                                                               new Object[]{msg}),
                                          title, JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    protected void fireSelectionComplete()
    {
        // No events are sent while there is no model.
        if (model == null)
            return;
        boolean complete = isSelectionComplete();
        // The old value is the negation of the new one, so firePropertyChange, which skips equal
        // non-null values, sends the event on every call even when completeness has not changed.
        firePropertyChange(SELECTION_COMPLETE, Boolean.valueOf(!complete), Boolean.valueOf(complete));
    }

    //
    // component <-> node
    //

    /** Shows the edited node in the components. */
    protected void updateFromSelection()
    {
        // Steps run in dependency order: item, then qualifiers, then conditions from the effective
        // item, then conditionChanged to size the picker and compute possible values, and last the
        // node's values, which toEditorValues converts with those results.
        updating = true;
        try
        {
            FilterItemInterface item = selection.getFilterItem();
            DefaultComboBoxModel items = (DefaultComboBoxModel) itemComboBox.getModel();
            // A node item missing from the list is appended; with no node item, the first listed
            // item is shown.
            if (item != null && items.getIndexOf(item) < 0)
                items.addElement(item);
            if (item == null && items.getSize() > 0)
                item = (FilterItemInterface) items.getElementAt(0);
            itemComboBox.setSelectedItem(item);
            loadQualifiers(item);
            List quals = selection.getFilterItemQualifiers();
            // The node's first qualifier is shown; if there is none and the item requires one, the
            // first offered qualifier is taken.
            qualifierComboBox.setSelectedItem(quals != null && !quals.isEmpty() ? quals.get(0) : null);
            if (qualifierComboBox.getSelectedItem() == null && item != null && item.isQualifierRequired()
                && qualifierComboBox.getItemCount() > 0)
                qualifierComboBox.setSelectedIndex(0);
            loadConditions(effectiveItem());
            FilterConditionInterface cond = selection.getCondition();
            // The node's condition is matched by selectCondition; without one the first listed
            // condition is chosen.
            if (cond != null)
                selectCondition(cond);
            else if (conditionComboBox.getItemCount() > 0)
                conditionComboBox.setSelectedIndex(0);
            // conditionChanged does not fire here because the method fires once at its end, after
            // updating is cleared.
            conditionChanged(false);
            List values = selection.getTestValuesList();
            valuePicker.setEditorValues(toEditorValues(values == null ? new ArrayList() : values));
        }
        finally
        {
            updating = false;
        }
        fireSelectionComplete();
    }

    /** Copies the choices of the components into the edited node. */
    protected void applyToSelection()
    {
        // A hidden qualifier combo contributes no qualifier, and no qualifier is stored as a null
        // list, not an empty one.
        selection.setFilterItem(getSelectedItem());
        Object q = qualifierComboBox.isVisible() ? qualifierComboBox.getSelectedItem() : null;
        List quals = null;
        if (q != null)
        {
            quals = new ArrayList();
            quals.add(q);
        }
        selection.setFilterItemQualifiers(quals);
        FilterConditionInterface cond = (FilterConditionInterface) conditionComboBox.getSelectedItem();
        selection.setCondition(cond);
        // A condition without arguments stores an empty value list and drops whatever the picker
        // still holds.
        if (cond != null && cond.getConditionArgumentCount() == 0)
            selection.setTestValuesList(new ArrayList());
        else
            selection.setTestValuesList(fromEditorValues(valuePicker.getEditorValues()));
    }

    protected void itemChanged()
    {
        // A new item resets the choices: first qualifier only when one is required, and the first
        // listed condition.
        updating = true;
        try
        {
            FilterItemInterface item = getSelectedItem();
            loadQualifiers(item);
            if (item != null && item.isQualifierRequired() && qualifierComboBox.getItemCount() > 0)
                qualifierComboBox.setSelectedIndex(0);
            loadConditions(effectiveItem());
            if (conditionComboBox.getItemCount() > 0)
                conditionComboBox.setSelectedIndex(0);
            conditionChanged(false);
        }
        finally
        {
            updating = false;
        }
        fireSelectionComplete();
    }

    protected void qualifierChanged()
    {
        updating = true;
        try
        {
            // The current condition is remembered so that it can be kept after the list is
            // reloaded for the new qualified item.
            FilterConditionInterface cond = (FilterConditionInterface) conditionComboBox.getSelectedItem();
            loadConditions(effectiveItem());
            if (cond != null)
                selectCondition(cond);
            // When no condition was chosen, the first listed one is taken.
            if (conditionComboBox.getSelectedItem() == null && conditionComboBox.getItemCount() > 0)
                conditionComboBox.setSelectedIndex(0);
            conditionChanged(false);
        }
        finally
        {
            updating = false;
        }
        fireSelectionComplete();
    }

    /** Rebuilds the value editors for the chosen condition, keeping the values typed so far. */
    protected void conditionChanged(boolean fire)
    {
        // Values are editable when the item offers no possible values, or when both the item and
        // the condition allow user values; a null condition counts as allowing. For example, an
        // item offering 3 possible values that does not allow user values limits the picker to
        // those 3.
        FilterItemInterface item = effectiveItem();
        FilterConditionInterface cond = (FilterConditionInterface) conditionComboBox.getSelectedItem();
        possibleValues = loadPossibleValues(item);
        valuesEditable = possibleValues.isEmpty()
                         || (item != null && item.isUserValueAllowed() && (cond == null || cond.isUserValueAllowed()));
        int prompts = cond == null ? 0 : cond.getConditionArgumentCount();
        String[] labels = cond == null ? null : cond.getConditionArgumentLabels();
        // The picker is configured while adjusting and rebuilt once afterwards, not after each
        // setter.
        valuePicker.setAdjusting(true);
        valuePicker.setNumberOfPrompts(prompts);
        valuePicker.setPromptLabels(labels == null ? new String[0] : labels);
        valuePicker.setEditableAndValueList(valuesEditable, possibleValues);
        valuePicker.setAdjusting(false);
        valuePicker.rebuildPicker(true);
        // For conditions without arguments the values row is hidden.
        boolean showValues = prompts != 0;
        valuesLabel.setVisible(showValues);
        valuePicker.setVisible(showValues);
        revalidate();
        repaint();
        if (fire)
            fireSelectionComplete();
    }

    /** @return the item the conditions and values come from: the qualified item when a qualifier is chosen */
    protected FilterItemInterface effectiveItem()
    {
        // The qualifier counts only while its combo is visible; when getQualifiedItem returns
        // null, the plain item is used.
        FilterItemInterface item = getSelectedItem();
        Object q = qualifierComboBox.getSelectedItem();
        if (item == null || q == null || !qualifierComboBox.isVisible())
            return item;
        List quals = new ArrayList();
        quals.add(q);
        FilterItemInterface qualified = item.getQualifiedItem(quals);
        return qualified != null ? qualified : item;
    }

    private void loadQualifiers(FilterItemInterface item)
    {
        // Each call installs a fresh model with no selection, because addElement would otherwise
        // select the first qualifier.
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        FilterQualifierListInterface ql = item == null ? null : item.getQualifierList();
        List list = ql == null ? null : ql.getFilterQualifierList();
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                m.addElement(list.get(i));
        m.setSelectedItem(null);
        qualifierComboBox.setModel(m);
        // The combo is shown only when qualifiersVisible is true and the item offers at least one
        // qualifier.
        updateQualifierVisibility();
    }

    private void updateQualifierVisibility()
    {
        boolean show = qualifiersVisible && qualifierComboBox.getItemCount() > 0;
        qualifierLabel.setVisible(show);
        qualifierComboBox.setVisible(show);
        revalidate();
    }

    private void loadConditions(FilterItemInterface item)
    {
        // Like loadQualifiers, the selection is cleared so callers choose which condition to show.
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        FilterConditionListInterface cl = item == null ? null : item.getConditionList();
        List list = cl == null ? null : cl.getConditionList();
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                m.addElement(list.get(i));
        m.setSelectedItem(null);
        conditionComboBox.setModel(m);
    }

    /** Selects the condition in the combo box that matches the given one (same object or same label). */
    private void selectCondition(FilterConditionInterface cond)
    {
        // A match by identity, equals or an equal non-null label lets a condition stored in a node
        // select a listed instance with the same label.
        for (int i = 0; i < conditionComboBox.getItemCount(); i++)
        {
            FilterConditionInterface c = (FilterConditionInterface) conditionComboBox.getItemAt(i);
            if (c == cond || c.equals(cond)
                || (c.getConditionLabel() != null && c.getConditionLabel().equals(cond.getConditionLabel())))
            {
                conditionComboBox.setSelectedIndex(i);
                return;
            }
        }
        ((DefaultComboBoxModel) conditionComboBox.getModel()).addElement(cond);
        conditionComboBox.setSelectedItem(cond);
    }

    private List loadPossibleValues(FilterItemInterface item)
    {
        // Items without possible values give an empty list, which makes the values editable in
        // conditionChanged.
        FilterValuesInterface pv = item == null ? null : item.getPossibleValues();
        if (pv == null)
            return Collections.EMPTY_LIST;
        try
        {
            // The model's observation limit is passed to getFirstValues; with no model, -1 is
            // passed.
            long max = model == null ? -1 : model.getMaxOutputObservations();
            List values = pv.getFirstValues(max);
            // The values are copied into a new ArrayList, so the panel keeps its own list.
            return values == null ? Collections.EMPTY_LIST : new ArrayList(values);
        }
        catch (DataRetrievalError e)
        {
            return Collections.EMPTY_LIST;
        }
    }

    /** Node values to what the editors show: texts for typed editors, the matching possible values otherwise. */
    private List toEditorValues(List values)
    {
        // Editable editors get each value's text; otherwise a node value "Ohio" is replaced by the
        // possible value that equals it or whose text is "Ohio", and unmatched values are kept as
        // they are.
        List r = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            Object v = values.get(i);
            if (valuesEditable)
            {
                r.add(valueText(v));
                continue;
            }
            Object match = v;
            String text = valueText(v);
            for (int j = 0; j < possibleValues.size(); j++)
            {
                Object p = possibleValues.get(j);
                if (p.equals(v) || valueText(p).equals(text))
                {
                    match = p;
                    break;
                }
            }
            r.add(match);
        }
        return r;
    }

    /** Editor values to node values: typed texts stay strings (the model turns them into values). */
    private List fromEditorValues(List values)
    {
        // A shallow copy, so the node does not share the picker's list.
        return new ArrayList(values);
    }

    /**
     * For filter values the formatted text is preferred, then the unformatted value's toString;
     * null gives "".
     */
    private static String valueText(Object v)
    {
        if (v instanceof FilterValueInterface)
        {
            String f = ((FilterValueInterface) v).getFormattedValue();
            if (f != null)
                return f;
            Object u = ((FilterValueInterface) v).getUnformattedValue();
            return u == null ? "" : u.toString();
        }
        return v == null ? "" : v.toString();
    }

    static String text(String key, String fallback)
    {
        return text(RB_KEY, key, fallback);
    }

    /** The text of the bundle's key prefix + key, or the fallback when the bundle has none. */
    static String text(String prefix, String key, String fallback)
    {
        // The result counts as missing when it is null, empty or equal to the full key, such as
        // "AdvancedFilterSelectorPanel.itemLabel.txt"; a RuntimeException from the lookup also
        // gives the fallback.
        try
        {
            String s = RB.getStringResource(prefix, key);
            return s == null || s.length() == 0 || s.equals(prefix + key) ? fallback : s;
        }
        catch (RuntimeException e)
        {
            return fallback;
        }
    }

    /** Shows items, qualifiers, conditions and values by their labels. */
    private static class LabelRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                                                      boolean focus)
        {
            // Values of other types are passed to the default renderer unchanged.
            Object shown = value;
            if (value instanceof FilterItemInterface)
                shown = ((FilterItemInterface) value).getItemLabel();
            else if (value instanceof FilterQualifierInterface)
                shown = ((FilterQualifierInterface) value).getQualifierLabel();
            else if (value instanceof FilterConditionInterface)
                shown = ((FilterConditionInterface) value).getConditionLabel();
            else if (value instanceof FilterValueInterface)
                shown = valueText(value);
            return super.getListCellRendererComponent(list, shown, index, selected, focus);
        }
    }
}
