/*
 * Edits one value as text and converts between text and value through a data type, which is
 * StringType when none is given. configureUI builds either a plain text field or, once a list of
 * available values is set, an editable combo box whose editor field becomes the text component.
 * Listeners are detached before each rebuild and attached again afterwards. A shared focus
 * listener turns focus changes into editingStarted and editingStopped events; document changes
 * fire valueModified once until editing restarts or a value is set; setValue fires valueChanged.
 * Text that cannot be read is reported through the error handler.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.text.Message;
import com.ralnoro.util.MutableSupportedSpecialValuesInterface;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

/**
 * An editor of a value typed as text and read through a data type. When a list
 * of values is given, the editor is an editable combo box offering them.
 */
public class TextEditor extends JComponent
    implements EditorInterface, DocumentListener, MutableSupportedSpecialValuesInterface, SupportsGenericErrorHandlerInterface
{
    /**
     * Prefix of this class's resource keys, joined with a key by RB.getStringResource.
     */
    public static final String RB_KEY = "TextEditor."; //$NON-NLS-1$

    /** The text field (in combo mode, the combo box's editor field). */
    protected JTextComponent textComponent;
    /** The combo box offering the available values, or <code>null</code>. */
    protected JComboBox comboBox;
    /** Whether the text was changed since the value was last read or set. */
    protected boolean edited;
    /** Whether the user changed the text since editing started. */
    protected boolean valueModified;

    protected DataTypeInterface dataType;
    protected List availableValues;
    protected SupportedSpecialValues specialValues;
    protected GenericErrorHandlerInterface errorHandler;
    /**
     * Set when focus is gained and cleared only on a permanent focus loss to a component outside
     * the combo box.
     */
    protected boolean isEditing;
    /**
     * Set while the error handler runs, so that focus losses during the report are ignored and
     * nested reports return at once.
     */
    protected boolean handlingError;
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * A single event is created lazily and reused for every notification.
     */
    protected transient ChangeEvent changeEvent;
    /**
     * One instance serves both the text component and the combo box, so detachListeners can remove
     * exactly the listener it added.
     */
    private FocusListener focusListener;

    public TextEditor()
    {
        this(null, null);
    }

    public TextEditor(DataTypeInterface dataType, Locale locale)
    {
        this.dataType = dataType;
        if (locale != null) {
            setLocale(locale);
        }
        // The default handler is a JOptionPaneErrorHandler built with this component.
        errorHandler = new JOptionPaneErrorHandler(this);
        // A 1×1 grid makes the single child, field or combo box, fill the whole editor.
        setLayout(new GridLayout(1, 1));
        focusListener = new FocusAdapter() {
            public void focusGained(FocusEvent e)
            {
                // The guard stops a second editingStarted when focus moves between the combo box
                // and its editor field.
                if (!isEditing) {
                    isEditing = true;
                    valueModified = false;
                    fireEditingStarted();
                }
            }

            public void focusLost(FocusEvent e)
            {
                // Temporary losses do not end editing, and neither do focus changes while an error
                // is being reported.
                if (e.isTemporary() || !isEditing || handlingError) {
                    return;
                }
                Component other = e.getOppositeComponent();
                // Focus moving to a part of the combo box, such as from its field to the box
                // itself, stays within this editor.
                if (other != null && comboBox != null && javax.swing.SwingUtilities.isDescendingFrom(other, comboBox)) {
                    return;
                }
                isEditing = false;
                valueModified = false;
                fireEditingStopped();
            }
        };
        // Runs after focusListener is assigned, because addListeners registers that listener.
        configureUI();
    }

    /** The data type that reads and formats the values; text by default. */
    protected DataTypeInterface getDataType()
    {
        if (dataType == null) {
            // The fallback is stored, so later calls return the same instance.
            dataType = StringType.DEFAULT_INSTANCE;
        }
        return dataType;
    }

    /** Creates the text field of the editor. */
    protected JTextComponent createTextComponent()
    {
        JTextField field = new JTextField();
        field.setColumns(10);
        return field;
    }

    protected void configureUI()
    {
        configureUI(true);
    }

    /**
     * Builds the editor: a combo box when values are available, else the text field.
     * @param newTextComponent whether to create a new text field
     */
    protected void configureUI(boolean newTextComponent)
    {
        // Detaches from the old text component and combo box before they are replaced, so that
        // their documents stop notifying this editor.
        detachListeners();
        removeAll();
        // configureUI(false) keeps the existing text component unless there is none yet.
        if (newTextComponent || textComponent == null) {
            textComponent = createTextComponent();
        }
        if (availableValues != null) {
            comboBox = new JComboBox(availableValues.toArray());
            comboBox.setEditable(true);
            // Starts with no item selected, so the box does not show the first value as if it had
            // been chosen.
            comboBox.setSelectedIndex(-1);
            Component editor = comboBox.getEditor().getEditorComponent();
            if (editor instanceof JTextComponent) {
                // In combo mode the combo box's own editor field becomes the text component, so
                // the document and focus listeners watch what the user types.
                textComponent = (JTextComponent) editor;
            }
            add(comboBox);
        }
        else {
            comboBox = null;
            add(textComponent);
        }
        addListeners();
        revalidate();
        repaint();
    }

    protected void addListeners()
    {
        if (textComponent != null) {
            textComponent.getDocument().addDocumentListener(this);
            textComponent.addFocusListener(focusListener);
        }
        if (comboBox != null) {
            comboBox.addFocusListener(focusListener);
        }
    }

    public void removeListeners()
    {
        detachListeners();
    }

    private void detachListeners()
    {
        if (textComponent != null) {
            textComponent.getDocument().removeDocumentListener(this);
            textComponent.removeFocusListener(focusListener);
        }
        if (comboBox != null) {
            comboBox.removeFocusListener(focusListener);
        }
    }

    /**
     * Offers the given values (or <code>ValueItem</code>s) in a combo box; <code>null</code>
     * goes back to a plain text field.
     */
    public void setAvailableValues(List values)
    {
        // The value is read before the rebuild, because the component holding the text may be
        // replaced, and then written back into the new one; an unreadable text is reported here
        // and comes back as null.
        Object value = getValue();
        availableValues = values;
        configureUI(false);
        setValue(value);
    }

    public JTextComponent getTextComponent()
    {
        return textComponent;
    }

    public Component getEditorComponent()
    {
        return this;
    }

    public Object getValue()
    {
        // For a selected ValueItem its value is returned, and for other non-String objects the
        // object itself. A String or null selection falls through to parsing the field's text.
        if (comboBox != null) {
            Object selected = comboBox.getSelectedItem();
            if (selected instanceof ValueItem) {
                return ((ValueItem) selected).getValue();
            }
            if (selected != null && !(selected instanceof String)) {
                return selected;
            }
        }
        String text = textComponent.getText();
        // Reading the value clears the edited flag, even when the text then fails to parse.
        edited = false;
        // Empty text means no value, and no error is reported.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return getDataType().coerceValue(text, getLocale());
        }
        catch (RuntimeException e) {
            // The message falls back to the text itself when the exception has none, so the report
            // always names something.
            ParseException pe = new ParseException(e.getMessage() == null ? text : e.getMessage(), 0);
            pe.initCause(e);
            handleError(pe);
            return null;
        }
    }

    public void setValue(Object value)
    {
        if (comboBox != null) {
            // Prefers a ValueItem whose value matches, so that its label is shown; otherwise the
            // raw value becomes the selection of the editable box.
            Object select = value;
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                Object item = comboBox.getItemAt(i);
                if (item instanceof ValueItem && ValuePicker.areValuesEqual(item, value, getDataType(), getLocale())) {
                    select = item;
                    break;
                }
            }
            comboBox.setSelectedItem(select);
        }
        else {
            String text;
            if (value == null) {
                // Null becomes empty text, which getValue reads back as null.
                text = ""; //$NON-NLS-1$
            }
            else if (value instanceof ValueItem) {
                text = ((ValueItem) value).getLabel(getLocale());
            }
            else {
                text = getDataType().getValueAsString(value, getLocale());
            }
            textComponent.setText(text);
        }
        // setText has already fired document events, which set the flags and may have fired
        // valueModified; they are reset here before valueChanged is fired.
        edited = false;
        valueModified = false;
        fireValueChanged();
    }

    /** Whether the value may be entered; every value by default. */
    protected boolean isValueAllowed(Object value)
    {
        return true;
    }

    public boolean isEditing()
    {
        return isEditing;
    }

    public boolean isHandlingError()
    {
        return handlingError;
    }

    /**
     * Reports a value that cannot be read through the error handler.
     */
    protected void handleError(ParseException e)
    {
        if (handlingError) {
            return;
        }
        try {
            handlingError = true;
            if (errorHandler != null) {
                // Uses the exception's message, or a generic resource text when there is none.
                String text = (e.getMessage() == null) ? RB.getStringResource(RB_KEY, "invalidValue.txt") : e.getMessage(); //$NON-NLS-1$
                errorHandler.handleError(this, new Message(com.ralnoro.util.Strings.padSingleQuotesForMessage(text)), null);
            }
        }
        finally {
            // Cleared in finally so that a handler that throws does not leave later errors
            // silenced.
            handlingError = false;
        }
    }

    public SupportedSpecialValues getSupportedSpecialValues()
    {
        return specialValues;
    }

    public void setSupportedSpecialValues(SupportedSpecialValues specialValues)
    {
        Object old = this.specialValues;
        this.specialValues = specialValues;
        firePropertyChange("supportedSpecialValues", old, specialValues); //$NON-NLS-1$
    }

    public GenericErrorHandlerInterface getGenericErrorHandler()
    {
        return errorHandler;
    }

    public void setGenericErrorHandler(GenericErrorHandlerInterface handler)
    {
        Object old = errorHandler;
        errorHandler = handler;
        firePropertyChange("genericErrorHandler", old, handler); //$NON-NLS-1$
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (comboBox != null) {
            // Disabling this container does not disable its children, so the combo box and field
            // are set as well.
            comboBox.setEnabled(enabled);
        }
        if (textComponent != null) {
            textComponent.setEnabled(enabled);
        }
    }

    public void requestFocus()
    {
        if (comboBox != null) {
            comboBox.requestFocus();
        }
        else if (textComponent != null) {
            textComponent.requestFocus();
        }
    }

    // DocumentListener
    public void insertUpdate(DocumentEvent e)
    {
        textChanged();
    }

    public void removeUpdate(DocumentEvent e)
    {
        textChanged();
    }

    public void changedUpdate(DocumentEvent e)
    {
        textChanged();
    }

    private void textChanged()
    {
        // edited is set on every change, but valueModified is fired only on the first change since
        // the flag was last cleared.
        edited = true;
        if (!valueModified) {
            valueModified = true;
            fireValueModified();
        }
    }

    // Listeners
    public void addEditorListener(EditorListener listener)
    {
        listenerList.add(EditorListener.class, listener);
    }

    public void removeEditorListener(EditorListener listener)
    {
        listenerList.remove(EditorListener.class, listener);
    }

    public EditorListener[] getEditorListeners()
    {
        return listenerList.getListeners(EditorListener.class);
    }

    private ChangeEvent event()
    {
        if (changeEvent == null) {
            changeEvent = new ChangeEvent(this);
        }
        return changeEvent;
    }

    protected void fireEditingStarted()
    {
        EditorListener[] l = getEditorListeners();
        // Goes from last to first, so the listeners added last are told first.
        for (int i = l.length - 1; i >= 0; i--) {
            l[i].editingStarted(event());
        }
    }

    protected void fireEditingStopped()
    {
        EditorListener[] l = getEditorListeners();
        for (int i = l.length - 1; i >= 0; i--) {
            l[i].editingStopped(event());
        }
    }

    protected void fireValueModified()
    {
        EditorListener[] l = getEditorListeners();
        for (int i = l.length - 1; i >= 0; i--) {
            l[i].valueModified(event());
        }
    }

    protected void fireValueChanged()
    {
        EditorListener[] l = getEditorListeners();
        for (int i = l.length - 1; i >= 0; i--) {
            l[i].valueChanged(event());
        }
    }
}
