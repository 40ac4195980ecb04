/*
 * Stacks an optional name and description form, the filter definition panel and the combination
 * panel, which is built around the definition panel. setSelectorModel passes the model to both
 * panels and copies the filter's name and description into the fields. onApply writes those fields
 * back when the form is visible, then commits a finished definition that the combinations area did
 * not take.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The advanced filter selector: optional name and description of the filter, the
 * filter definition panel and the combinations area that joins the conditions with
 * AND/OR. Its selector model is an {@link AdvancedFilterModelInterface}.
 */
public class AdvancedFilterSelector extends BaseSwingSelectorPanel
{
    private static final long serialVersionUID = 1L;

    public static final String RB_KEY = "AdvancedFilterSelector.";

    protected AdvancedFilterSelectorPanel definitionPanel;
    protected AdvancedFilterCombinationPanel combinationPanel;
    protected JPanel nameDescriptionPanel;
    protected JTextField nameField;
    protected JTextField descriptionField;

    public AdvancedFilterSelector()
    {
        definitionPanel = new AdvancedFilterSelectorPanel();
        // The combination panel is built around the definition panel, so the two share one
        // definition.
        combinationPanel = new AdvancedFilterCombinationPanel(definitionPanel);

        nameDescriptionPanel = new JPanel(new GridBagLayout());
        nameDescriptionPanel.setOpaque(false);
        JLabel nameLabel = new JLabel();
        // The definition panel sets up the label from text with an & marker, so both labels go
        // through its mnemonic handling.
        definitionPanel.setComponentMnemonics(text("nameLabel.txt", "&Name:"), nameLabel);
        nameField = new JTextField(30);
        nameField.setName("filterNameField");
        nameLabel.setLabelFor(nameField);
        JLabel descriptionLabel = new JLabel();
        definitionPanel.setComponentMnemonics(text("descriptionLabel.txt", "&Description:"), descriptionLabel);
        descriptionField = new JTextField(30);
        descriptionField.setName("filterDescriptionField");
        descriptionLabel.setLabelFor(descriptionField);
        addField(nameDescriptionPanel, nameLabel, nameField, 0);
        addField(nameDescriptionPanel, descriptionLabel, descriptionField, 1);

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // A RELATIVE gridy puts each component below the last one, all in column 0 and stretched
        // across.
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(nameDescriptionPanel, c);
        add(definitionPanel, c);
        add(combinationPanel.getCombinationsButtonPanel(), c);
        // Only the combination panel takes extra height; the parts above keep their preferred
        // height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(combinationPanel, c);
    }

    /**
     * Puts the label in column 0 at the left and stretches the field over column 1, with a gap
     * below the row.
     */
    private static void addField(JPanel panel, JLabel label, JTextField field, int row)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 5);
        panel.add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 5, 0);
        panel.add(field, c);
    }

    public AdvancedFilterSelectorPanel getFilterDefinitionPanel()
    {
        return definitionPanel;
    }

    public AdvancedFilterCombinationPanel getFilterCombinationPanel()
    {
        return combinationPanel;
    }

    public void setSelectorModel(Object model)
    {
        super.setSelectorModel(model);
        // the combination panel listens to the definition panel and needs its model first
        combinationPanel.setModel(model);
        definitionPanel.setModel(model);
        // For any other model the fields keep their previous text; a null label or description
        // shows as empty.
        if (model instanceof AdvancedFilterModelInterface)
        {
            AdvancedFilterModelInterface m = (AdvancedFilterModelInterface) model;
            nameField.setText(m.getFilterLabel() == null ? "" : m.getFilterLabel());
            descriptionField.setText(m.getFilterDescription() == null ? "" : m.getFilterDescription());
        }
    }

    public void setItemSelectable(boolean selectable)
    {
        definitionPanel.setItemSelectable(selectable);
    }

    public void setSelectedItem(FilterItemInterface item)
    {
        definitionPanel.setSelectedItem(item);
    }

    public void setNameDescriptionVisible(boolean visible)
    {
        nameDescriptionPanel.setVisible(visible);
        // Revalidates so the layout gives the space back. While the form is hidden, onApply leaves
        // the model's name and description alone.
        revalidate();
    }

    public String getDialogTitle()
    {
        String t = super.getDialogTitle();
        return (t == null || t.length() == 0) ? text("title.txt", "Filter") : t;
    }

    /**
     * Puts into the model what is still only in the panel: the name and description,
     * and a complete definition that was neither added nor updated (when the
     * combinations area is closed).
     */
    public void onApply()
    {
        Object m = getSelectorModel();
        if (m instanceof AdvancedFilterModelInterface)
        {
            AdvancedFilterModelInterface model = (AdvancedFilterModelInterface) m;
            if (nameDescriptionPanel.isVisible())
            {
                model.setFilterLabel(nameField.getText());
                model.setFilterDescription(descriptionField.getText());
            }
            // Only when the combinations area is closed, the definition is complete and it passes
            // validation.
            if (!combinationPanel.isCombinationsAreaVisible() && definitionPanel.isSelectionComplete()
                && definitionPanel.validateFilterDefinition())
            {
                // A node being edited is updated in place. Otherwise the definition is added only
                // when the model has no selections yet, so with existing selections nothing is
                // added here.
                if (combinationPanel.isEditing() && combinationPanel.getEditTestNode() != null)
                    combinationPanel.processUpdateAction();
                else if (model.getSelectionCount() == 0)
                    model.addSelection(new DefaultFilterLogicTestNode(definitionPanel.getChangableSelectionModel()));
            }
        }
        // Called after the model has been updated, so the base apply handling sees the final
        // filter.
        super.onApply();
    }

    static String text(String key, String fallback)
    {
        // Delegates to the definition panel's lookup with this class's key prefix.
        return AdvancedFilterSelectorPanel.text(RB_KEY, key, fallback);
    }
}
