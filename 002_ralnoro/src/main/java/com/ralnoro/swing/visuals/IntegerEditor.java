/*
 * Edits an integer value, either through a combo box set up by TextEditor or through a formatted
 * text field driven by the integer data type. Reading the value first commits any pending edit.
 * Values that fail to parse or are not allowed are reported through handleError and reverted, and
 * the last committed value is returned. Once removeListeners has run, commits stop, so the field
 * keeps its last committed value.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.IntegerType;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.text.Message;
import com.ralnoro.util.ValueItem;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

/**
 * This editor allows the user to enter an integer value.
 */

@SASScope
public class IntegerEditor extends TextEditor{

	/**
	 * The data type controlling the input
	 */
	private DataTypeInterface intType;


	@Override
	public Object getValue(){
		// A combo-box selection wins when it is a ValueItem; any other selection falls through to
		// the text field.
		if (comboBox != null) {
		    Object val = comboBox.getSelectedItem();
			if (val instanceof ValueItem) {
                return ((ValueItem)val).getValue();
            }
        }
        try {
            // Commits are skipped while an error is being handled, so the same failed edit does
            // not trigger handleError again.
            if (edited && !isHandlingError()) {
                ((JFormattedTextField)textComponent).commitEdit();
            }
        }
        catch (java.text.ParseException e) {
        }
        finally {
            // The flag is cleared even on failure, so a rejected edit is not retried on the next
            // read.
            edited = false;
        }

        return ((JFormattedTextField)textComponent).getValue();
	}

    @Override
	public void setValue(Object anObject) {
	    if (comboBox != null) {
            super.setValue(anObject);
            return;
        }
		((JFormattedTextField)textComponent).setValue(anObject);
		// An explicit set counts as unmodified before listeners are told of the change.
		valueModified = false;
		fireValueChanged();
	}


	@Override
	protected DataTypeInterface getDataType(){
		if (intType==null){
			// Created lazily, so createTextComponent and subclasses always get a non-null type.
			intType = IntegerType.DEFAULT_INSTANCE;
		}
		return intType;
	}

    private boolean listenersRemoved;

    @Override
    public void removeListeners() {
        super.removeListeners();
        listenersRemoved = true;
    }

	@Override
	protected JTextComponent createTextComponent(){
		DataTypeFormatter formatter = new DataTypeFormatter(getDataType());
		JFormattedTextField textField = new JFormattedTextField(formatter){
            @Override
            protected void invalidEdit(){
				//disable the automatic behavior of invalidEdit when formatting fails
            }
			@Override
			public void commitEdit() throws java.text.ParseException {
                if (listenersRemoved) {
                    return;
                }
				// The previous value is captured so a rejected commit can restore it.
				Object oldValue = getValue();
				try {
					super.commitEdit();
                    Object val = getValue();
                    // Text that parses can still be refused; for example, a value outside the
                    // allowed set raises a ParseException at offset 0.
                    if (!isValueAllowed(val)) {
                        throw new ParseException(Message.format(RB.getStringResource("notPermittedValue.fmt.txt", IntegerEditor.this.getLocale()), val), 0);
                    }
				}
				catch (java.text.ParseException ex){
                    handleError(ex);
                    // The field is restored before rethrowing, so it never keeps a rejected value.
                    setValue(oldValue);
					throw ex;
				}
			}

        };
		// On focus loss, a valid edit is committed and any other edit is reverted.
		textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        textField.setColumns(10);
		return textField;
	}

    @Override
	protected void configureUI(){
        configureUI(true);
	}

    @Override
    protected boolean isValueAllowed(Object value) {
        boolean ret = super.isValueAllowed(value);
        if (ret) {
            // Both the base check and the special-value check must pass.
            ret = PromptUtil.isValueAllowedIfSpecial(getSupportedSpecialValues(), value);
        }
        return ret;
    }
}
