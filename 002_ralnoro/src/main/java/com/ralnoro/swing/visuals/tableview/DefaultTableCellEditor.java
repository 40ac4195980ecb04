package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.MissingValues;
import com.ralnoro.text.Message;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.transforms.BaseTransforms;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.StringToDateTransform;
import com.ralnoro.util.transforms.StringToDoubleTransform;
import com.ralnoro.util.transforms.StringToFloatTransform;
import com.ralnoro.util.transforms.StringToSQLDateTransform;
import com.ralnoro.util.transforms.StringToSQLTimeTransform;
import com.ralnoro.util.transforms.StringToSQLTimestampTransform;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;
import com.ralnoro.util.validators.ValidationInterface;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * DefaultTableCellEditor extends Swing's DefaultCellEditor to edit table
 * values.  Values are transformed to an editable form when editing starts
 * and transformed back to the column's type when editing stops.  The edited
 * value can be validated, and errors are reported through a
 * GenericErrorHandlerInterface; if no error handler is set on the editor,
 * the error handler of the table it edits is used.
 */

public class DefaultTableCellEditor extends DefaultCellEditor
  implements SupportsGenericErrorHandlerInterface {
  /**
   * Prefix of the resource key names used for DefaultTableCellEditor
   * related resource bundle messages.
   */
  public static final String RB_KEY = "DefaultTableCellEditor.";

  /**
   * Argument type for building the column value by reflection: a primitive boolean for check
   * boxes, String otherwise.
   */
  private Class[] argTypes;
  private Constructor constructor;
  private Class type;
  private Object value;
  private TransformInterface transform;
  private TransformInterface outputTransform;
  private GenericErrorHandlerInterface genericErrorHandler;
  private GenericErrorHandlerInterface viewerErrorHandler;
  private ValidationInterface validator;
  private Locale locale;
  private Object lastValue;
  private boolean valid;
  private boolean defaultTransform;

  /**
   * Constructs a DefaultTableCellEditor for editing a JTextField.
   */
  public DefaultTableCellEditor() {
    this(new JTextField());
  }

  /**
   * Constructs a DefaultTableCellEditor for editing a JCheckBox.
   */
  public DefaultTableCellEditor(JCheckBox checkBox) {
    super(checkBox);
    initLocalVars();
    argTypes = new Class[] { Boolean.TYPE };
  }

  /**
   * Constructs a DefaultTableCellEditor for editing a JComboBox.
   */
  public DefaultTableCellEditor(JComboBox comboBox) {
    super(comboBox);
    initLocalVars();
    argTypes = new Class[] { String.class };
  }

  /**
   * Constructs a DefaultTableCellEditor for editing a JTextField.
   */
  public DefaultTableCellEditor(JTextField textField) {
    super(textField);
    initLocalVars();
    argTypes = new Class[] { String.class };
  }

  private void initLocalVars() {
    locale = null;
    defaultTransform = true;

    transform = new ObjectToStringTransform();
    ((ObjectToStringTransform)transform).setNullString("");
    valid = true;
  }

  /**
   * Sets the Locale to be used for formatting values in the editor.
   *
   * @param newLocale the Locale in which to format the value(s).
   * @see #getLocale
   */
  public void setLocale(Locale newLocale) {
    // Only the default transform is replaced with a localized one; after setTransform, locale
    // changes keep the custom transform.
    locale = newLocale;

    if (defaultTransform && (locale != null)) {
      transform = new ObjectToStringTransform(locale);
      ((ObjectToStringTransform)transform).setNullString("");
    }
  }

  /**
   * Gets the Locale to be used for formatting values in the editor.
   *
   * @return Locale the Locale for formatting the values.
   * @see #setLocale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Sets the TransformInterface to be used for transforming
   * the table values to the editor values.
   *
   * @param newTransform the transform to be used.
   * @see #getTransform
   */
  public void setTransform(TransformInterface newTransform) {
    transform = newTransform;
    defaultTransform = false;
  }

  /**
   * Gets the TransformInterface used for transforming
   * the table values to the editor values.
   *
   * @see #setTransform
   */
  public TransformInterface getTransform() {
    return transform;
  }

  /**
   * Sets the TransformInterface to be used for transforming
   * the editor value back to the appropriate type to be used in the
   * backing datamodel during the call to stopCellEditing.  If set
   * to null the DefaultTableCellEditor will attempt to retrieve the
   * appropriate TransformInterface from BaseTransforms.
   *
   * @param newTransform the output transform to be used.
   * @see #getOutputTransform
   */
  public void setOutputTransform(TransformInterface newTransform) {
    outputTransform = newTransform;
  }

  /**
   * Gets the TransformInterface used for transforming
   * the editor value back to the appropriate type to be used in the
   * backing datamodel during the call to stopCellEditing.  If set
   * to null the DefaultTableCellEditor will attempt to retrieve the
   * appropriate TransformInterface from BaseTransforms.
   *
   * @see #setOutputTransform
   */
  public TransformInterface getOutputTransform() {
    return outputTransform;
  }

  /**
   * Gets the GenericErrorHandlerInterface used
   * to handle error's incurred by the editor.
   *
   * @see #setGenericErrorHandler
   */
  public GenericErrorHandlerInterface getGenericErrorHandler() {
    return genericErrorHandler;
  }

  /**
   * Sets the GenericErrorHandler to be used for handling
   * errors incurred when editing an edit cell.
   * <br><br>
   * Note:  If not set, the error handler of the table being
   * edited is used when it supports one.
   *
   * @param errorHandler the error handler to be used to inform the user
   * of a problem.
   * @see #getGenericErrorHandler
   */
  public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler) {
    genericErrorHandler = errorHandler;
  }

  public ValidationInterface getValidator() {
    return validator;
  }

  public void setValidator(ValidationInterface validator) {
    this.validator = validator;
  }

  public boolean stopCellEditing() {
    Object s = super.getCellEditorValue();
  	// the transform's dot string stands for the '.' missing value
  	if (transform instanceof ObjectToStringTransform && s != null && 
  		s.equals(((ObjectToStringTransform)transform).getDotString())) {
    	value = MissingValues.Dot;
		return super.stopCellEditing();
    }

	if (getValidator() != null) {
		// Text equal to the last attempt is not validated again. If that attempt failed, it stays
		// rejected without a second report. Because editing starts with lastValue set to the cell
		// value, unchanged text skips validation.
		if (s != null && s.equals(lastValue)) {
			if (!valid) {
				((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
				return false;
			}
	    }
		else {
			if ( getValidator().validateValue(getComponent(),s) == false ) {
				valid = false;
				((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
				if (getGenericErrorHandler() != null)
					getGenericErrorHandler().handleError(getComponent(), getValidator().getValidationMessage(), getValidator().getValidationMessageCode());
				lastValue = s;
				return false;
			}
		}
	}

    if ("".equals(s)) {
      // empty input is kept as a value only for String columns; otherwise the value stays unset
      try {
      	// getDeclaringClass is String only for String columns. Any failure leaves value null, as
      	// set when editing began.
      	Constructor constructor = type.getConstructor(argTypes);
      	if (constructor != null && constructor.getDeclaringClass() == String.class) {
    		value = s;
    	}
      }
      catch (Exception e) {
      }
      return super.stopCellEditing();
    }

	valid = true;

    try {
      TransformInterface editTransform = null;
      // An output transform is used as given; only transforms looked up from BaseTransforms are
      // replaced by localized instances.
      if (getOutputTransform() != null) {
        editTransform = getOutputTransform();
      }
      else {
        if (s != null) {
	        editTransform = BaseTransforms.defaultInstance.lookupTransform(s.getClass(), type);
        }
        else {
	        editTransform = BaseTransforms.defaultInstance.lookupTransform(String.class, type);
        }

        if (locale != null) {
          if (editTransform instanceof StringToDoubleTransform) {
            editTransform = new StringToDoubleTransform(locale);
          }
          else if (editTransform instanceof StringToFloatTransform) {
            editTransform = new StringToFloatTransform(locale);
          }
          else if (editTransform instanceof StringToSQLDateTransform) {
            editTransform = new StringToSQLDateTransform(locale);
          }
          else if (editTransform instanceof StringToSQLTimestampTransform) {
            editTransform = new StringToSQLTimestampTransform(locale);
          }
          else if (editTransform instanceof StringToSQLTimeTransform) {
            editTransform = new StringToSQLTimeTransform(locale);
          }
          else if (editTransform instanceof StringToDateTransform) {
            editTransform = new StringToDateTransform(locale);
          }
        }
      }

      // Without a transform, the value is built from the text by the type's constructor. Failure
      // rejects the edit with no border change or report.
      if (editTransform == null) {
        try {
          constructor = type.getConstructor(argTypes);
          value = constructor.newInstance(new Object[] { s });
        }
        catch (Exception e) {
          return false;
        }
      }
      else {
        value = editTransform.transform(s);
      }
    } catch (Exception e) {
      ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));

      // The editor's own handler takes priority over the one taken from the table.
      if (getGenericErrorHandler() != null) {
        viewerErrorHandler = getGenericErrorHandler();
      }

      // Reported only when the text differs from the last attempt, so stopping again on the same
      // bad text does not repeat the message.
      if (viewerErrorHandler != null && (s == null || !s.equals(lastValue))) {
        lastValue = s;
        viewerErrorHandler.handleError(getComponent(), new Message(RB.getStringResource(RB_KEY, "errorSettingValue.txt"), s), null);
      }
      lastValue = s;
      return false;
    }
    lastValue = s;
    return super.stopCellEditing();
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected,
                                               int row, int column) {
    // Per-edit state is reset here; value stays null until stopCellEditing succeeds.
    this.value = null;

    lastValue = value;

    valid = true;

    type = null;

    ((JComponent)getComponent()).setBorder(new LineBorder(Color.black));

    if (table instanceof TableView) {
      type = ((TableView)table).getUnformattedColumnClass(column);
    }
    else {
      type = table.getColumnClass(column);
    }

    // Object columns are edited and converted as String.
    if (type == Object.class) {
      type = String.class;
    }

    // If the transform fails, the raw cell value goes to the editor.
    if (transform != null) {
      try {
        value = transform.transform(value);
      }
      catch (TransformException te) {
      }
    }

    // Taken from the table only when the editor has no handler of its own.
    if (getGenericErrorHandler() == null && table instanceof SupportsGenericErrorHandlerInterface) {
        SupportsGenericErrorHandlerInterface viewer =
            (SupportsGenericErrorHandlerInterface) table;
        viewerErrorHandler = viewer.getGenericErrorHandler();
    }

    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  /**
   * Returns the converted value, not the component's text.
   */
  public Object getCellEditorValue() {
    return value;
  }
}
