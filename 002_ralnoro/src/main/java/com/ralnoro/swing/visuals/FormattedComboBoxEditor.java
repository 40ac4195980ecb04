package com.ralnoro.swing.visuals;

import com.ralnoro.text.Message;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.ComboBoxEditor;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

/**
 * The editor of an editable combo box whose text is read through a formatter (for
 * example the date field of a date picker). Text that cannot be read is reported
 * to the error handler and the last good value is kept.
 */
public class FormattedComboBoxEditor implements ComboBoxEditor
{
    public static final String RB_KEY = "FormattedComboBoxEditor."; //$NON-NLS-1$

    protected JFormattedTextField field;
    protected GenericErrorHandlerInterface errorHandler;

    public FormattedComboBoxEditor(DefaultFormatter formatter)
    {
        field = new JFormattedTextField(formatter);
        field.setBorder(null);
        field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }

    public Component getEditorComponent()
    {
        return field;
    }

    public void setItem(Object item)
    {
        field.setValue(item);
    }

    /**
     * Reads the text typed; when it cannot be read, reports it and gives the last good value.
     */
    public Object getItem()
    {
        if (field.isEditValid()) {
            try {
                field.commitEdit();
            }
            catch (ParseException e) {
                // isEditValid said the text reads; keep the value
            }
        }
        else if (field.getText() != null && field.getText().trim().length() > 0) {
            if (errorHandler != null) {
                String msg = RB.getStringResource(RB_KEY, "invalidValue.fmt.txt"); //$NON-NLS-1$
                errorHandler.handleError(this, new Message(msg, field.getText()), null);
            }
        }
        else {
            field.setValue(null);
        }
        return field.getValue();
    }

    public void selectAll()
    {
        field.selectAll();
        field.requestFocus();
    }

    public void addActionListener(ActionListener l)
    {
        field.addActionListener(l);
    }

    public void removeActionListener(ActionListener l)
    {
        field.removeActionListener(l);
    }

    public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler)
    {
        this.errorHandler = errorHandler;
    }
}
