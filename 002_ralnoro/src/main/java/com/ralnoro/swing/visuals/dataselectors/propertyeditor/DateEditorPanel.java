package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Edits a date, time or timestamp property with a spinner. An optional property has a
 * check box that leaves the value empty when cleared.
 */
public class DateEditorPanel extends JPanel implements EditorPanelInterface
{
    private static final long serialVersionUID = 1L;

    protected final boolean optional;
    protected final int type;
    protected JSpinner spinner;
    protected JCheckBox specifyCheckBox;

    /** @param optional true when the value may be left empty */
    public DateEditorPanel(boolean optional)
    {
        this(optional, EntityAttributeValueModelInterface.TYPE_DATE);
    }

    /**
     * @param optional true when the value may be left empty
     * @param type     TYPE_DATE (5), TYPE_TIME (7) or TYPE_TIMESTAMP (8)
     */
    public DateEditorPanel(boolean optional, int type)
    {
        super(new BorderLayout(5, 0));
        this.optional = optional;
        this.type = type;
        spinner = new JSpinner(new SpinnerDateModel());
        spinner.setName("propertyDateSpinner");
        String pattern = type == EntityAttributeValueModelInterface.TYPE_TIME ? "HH:mm:ss"
                       : type == EntityAttributeValueModelInterface.TYPE_TIMESTAMP ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        add(spinner, BorderLayout.CENTER);
        if (optional)
        {
            specifyCheckBox = new JCheckBox();
            specifyCheckBox.setName("propertyDateSpecified");
            specifyCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    spinner.setEnabled(specifyCheckBox.isSelected());
                }
            });
            add(specifyCheckBox, BorderLayout.WEST);
        }
    }

    public void setModel(EntityAttributeValueModelInterface model, String propertyName)
    {
        List values = model == null ? null : model.getSelectedValues(propertyName);
        Object v = (values == null || values.isEmpty()) ? null : values.get(0);
        if (v instanceof PropertyValueInterface)
            v = ((PropertyValueInterface) v).getValue();
        Date d = v instanceof Date ? (Date) v : null;
        spinner.setValue(d != null ? d : new Date());
        if (specifyCheckBox != null)
        {
            specifyCheckBox.setSelected(d != null);
            spinner.setEnabled(d != null);
        }
    }

    /** @return the date, or null when an optional value is left empty */
    public Object getValue()
    {
        if (specifyCheckBox != null && !specifyCheckBox.isSelected())
            return null;
        return spinner.getValue();
    }
}
