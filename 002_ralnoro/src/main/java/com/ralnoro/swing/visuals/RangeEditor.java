package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.Strings;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * Instances of this class instance can be used to edit a range of values. This class allows two editors to be associated and therefore it is possible to not only obtain
 * the range value itself, but it will also be possible to set various attributes to the editor components.
 */
@SASScope
public class RangeEditor extends JComponent implements EditorInterface, EditorListener, SupportsGenericErrorHandlerInterface {

    /**
     * The RB_KEY is utilized to access resource bundle strings for this class.
     */
    public final static String RB_KEY = "RangeEditor."; //$NON-NLS-1$

    private static final long serialVersionUID = 7377367939715052278L;

    /**
     * The editor for the range minimum value
     */
    private EditorInterface  minEditor;

    /**
     * The editor for the range maximum value
     */
    private EditorInterface  maxEditor;

    /**
     * Indicates if the editors are displayed horizontally.
     */
    private boolean          horizontalLayout;

    /**
     * Store the min label text
     */
    private String           minText;

    /**
     * Store the max label text
     */
    private String           maxText;

    /**
     * The label for the minimum text
     */
    private JLabel           minLabel;

    /**
     * The label for the maximum text
     */
    private JLabel           maxLabel;

    /**
     * The last valid range minimum value
     */
    private Object           lastValidMinValue;

    /**
     * The last valid range maximum value
     */
    private Object           lastValidMaxValue;

    /**
     * Allows Editor to fire GenericErrorEvents
     */
    private GenericErrorHandlerInterface errorHandler;

    /**
     * Determines if editingStarted has been fired.
     */
    protected boolean        editingStarted;

    /**
     * Determines if valueModified has been fired.
     */
    private boolean          valueModified;

    /**
     * Determines if events should be ignored
     */
    protected boolean        ignoreEvents;

    /**
     * Allows the range to be empty.
     */
    private boolean          isNullAllowed;

    // range validation results
    private final static int VALID           = 0;
    /**
     * Codes returned by isValueValid and handled by handleError. VALID makes handleError show no
     * message but still restore the last valid values.
     */
    private final static int ONLY_ONE_VALUE  = 1;
    private final static int MIN_GREATER_MAX = 2;
    private final static int INVALID         = 3;

    /** store the listeners */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Store the changeEvent
     */
    private transient ChangeEvent changeEvent = null;

    /**
     * This is the default constructor. This constructor assumes that AND/OR is the primary use of ranges and therefore vertical layout is used.
     * @param typeOfData The type of data to accept for the two range values
     * @param locale     The locale to use for this editor.
     */
    public RangeEditor(DataTypeInterface typeOfData, Locale locale) {
        this(typeOfData, false, locale);
    }// end RangeEditor

    /**
     * This constructor allows a type of data and a layout for the panel to be indicated. This constructor assumes that AND/OR is the primary use of ranges and therefore
     * another constructor will be used if TO/BETWEEN will be the primary use of ranges.
     * @param typeOfData       The type of data to accept for the two range values
     * @param horizontalLayout A value of <b>true</b> will produce the 'min' and 'max' on the left side and their corresponding input fields on the right.
     * @param locale           The locale to use for this editor.
     */
    public RangeEditor(DataTypeInterface typeOfData, boolean horizontalLayout, Locale locale) {
        this(typeOfData, RB.getStringResource(RB_KEY, "minLabel.txt", locale), RB.getStringResource(RB_KEY, "maxLabel.txt", locale), horizontalLayout, locale); //$NON-NLS-1$ //$NON-NLS-2$
    }// end RangeEditor

    /**
     * This constructor allows labels for the minimum and maximum editors and the range to be indicated. This constructor assumes that AND/OR is the primary use of ranges
     * and therefore another constructor will be used if TO/BETWEEN will be the primary use of ranges.
     * @param typeOfData The type of data to accept for the two range values.
     * @param minLabel   The label used next to the minimum editor.
     * @param maxLabel   The label used next to the maximum editor.
     * @param locale     The locale to use for this editor.
     */
    public RangeEditor(DataTypeInterface typeOfData, String minLabel, String maxLabel, Locale locale) {
        this(typeOfData, minLabel, maxLabel, false, locale);
    }// end RangeEditor

    /**
     * This constructor allows labels for the minimum and maximum editors, the range, and a layout for the panel to be indicated.
     * @param typeOfData       The type of data to accept for the two range values
     * @param minLabel         The label used next to the minimum editor.
     * @param maxLabel         The label used next to the maximum editor.
     * @param horizontalLayout A value of <b>true</b> will produce the 'min' and 'max' on the left side and their corresponding input fields on the right.
     * @param locale           The locale to use for this editor.
     */
    public RangeEditor(DataTypeInterface typeOfData, String minLabel, String maxLabel, boolean horizontalLayout, Locale locale) {
        minEditor = EditorFactory.defaultInstance.getEditor(typeOfData, locale);
        maxEditor = EditorFactory.defaultInstance.getEditor(typeOfData, locale);
        minText = minLabel;
        maxText = maxLabel;
        this.horizontalLayout = horizontalLayout;
        setLocale(locale);
        init();
    }// end RangeEditor

    /**
     * This constructor allows editors for the range minimum and maximum values to be specified. This constructor assumes that AND/OR is the primary use of ranges and
     * therefore another constructor will be used if TO/BETWEEN will be the primary use of ranges.
     * @param minEditor The editor used for the minimum range value.
     * @param maxEditor The editor used for the maximum range value.
     * @param locale    The locale to use for this editor.
     */
    public RangeEditor(EditorInterface minEditor, EditorInterface maxEditor, Locale locale) {
        this(minEditor, maxEditor, false, locale);
    }// end RangeEditor

    /**
     * This constructor allows editors for the range minimum and maximum values and a layout for the panel to be indicated.
     * @param minEditor        The editor used for the minimum range value.
     * @param maxEditor        The editor used for the maximum range value.
     * @param horizontalLayout A value of <b>true</b> will produce the 'min' and 'max' on the left side and their corresponding input fields on the right.
     * @param locale           The locale to use for this editor.
     */
    public RangeEditor(EditorInterface minEditor, EditorInterface maxEditor, boolean horizontalLayout, Locale locale) {
        this(minEditor, maxEditor, RB.getStringResource(RB_KEY, "minLabel.txt", locale), RB.getStringResource(RB_KEY, "maxLabel.txt", locale), horizontalLayout, locale); //$NON-NLS-1$ //$NON-NLS-2$
    }// end RangeEditor

    /**
     * This constructor allows labels to indicate the min and max values.
     * @param minEditor The editor used for the minimum range value.
     * @param maxEditor The editor used for the maximum range value.
     * @param minLabel  The label used next to the minimum editor.
     * @param maxLabel  The label used next to the maximum editor.
     * @param locale    The locale to use for this editor.
     */
    public RangeEditor(EditorInterface minEditor, EditorInterface maxEditor, String minLabel, String maxLabel, Locale locale) {
        this(minEditor, maxEditor, minLabel, maxLabel, false, locale);
    }// end RangeEditor

    /**
     * This constructor allows labels for the minimum and maximum editors and the range and a layout for the panel to be indicated.
     * @param minEditor        The editor used for the minimum range value.
     * @param maxEditor        The editor used for the maximum range value.
     * @param minLabel         The label used next to the minimum editor.
     * @param maxLabel         The label used next to the maximum editor.
     * @param horizontalLayout A value of <b>true</b> will produce the 'min' and 'max' on the left side and their corresponding input fields on the right.
     * @param locale           The locale to use for this editor.
     */
    public RangeEditor(EditorInterface minEditor, EditorInterface maxEditor, String minLabel, String maxLabel, boolean horizontalLayout, Locale locale) {
        this.minEditor = minEditor;
        this.maxEditor = maxEditor;
        minText = minLabel;
        maxText = maxLabel;
        this.horizontalLayout = horizontalLayout;
        setLocale(locale);
        init();
    }// end RangeEditor

    /**
     * This method is called to insure that all field are initialized properly no matter which constructor is called.
     */
    protected void init() {
        // Every constructor ends here, so these defaults hold no matter how the range was built.
        // Because init is called from the constructor, an override runs before a subclass's own
        // field initializers.
        editingStarted = false;
        valueModified = false;
        isNullAllowed = false;
        // Errors go to an option-pane handler unless setGenericErrorHandler replaces it.
        errorHandler = new JOptionPaneErrorHandler(this);
        // The labels must exist before layoutComponents adds them. Listeners are attached last,
        // once the components are in place.
        createComponents();
        layoutComponents();
        addListeners();
    }// end init

    /**
     * Sets the enabled status of this component to the passed value.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A container does not pass its enabled state on to its children, so each child is set
        // explicitly. The null checks let this run before the editors and labels exist.
        if (minEditor != null)
            minEditor.getEditorComponent().setEnabled(enabled);
        if (maxEditor != null)
            maxEditor.getEditorComponent().setEnabled(enabled);
        if (minLabel != null)
            minLabel.setEnabled(enabled);
        if (maxLabel != null)
            maxLabel.setEnabled(enabled);
    }// end setEnabled

    /**
     * This method is called to create the editor components to display.
     */
    protected void createComponents() {
        minLabel = new JLabel(minText);
        maxLabel = new JLabel(maxText);
    }// end createComponents

    /**
     * This method is used to layout the invidual editor components in the layout requested.
     */
    protected void layoutComponents() {
        int hgap = 5;
        int vgap = 5;
        int rows = 2;
        int columns = 2;
        AutoSizingGridLayout rangeLayout = new AutoSizingGridLayout(rows, columns, hgap, vgap, true, false, true);
        rangeLayout.setIgnoreSizeOfNonVisibleComponents(true);
        setLayout(rangeLayout);

        if (horizontalLayout) { // left right layout
            // The two columns share the width equally.
            rangeLayout.setColumnSpacePartitioner(new ProportionalSpacePartitioner(new double[] { 0.5, 0.5 }, null, null, true));

            // Both labels are added before both editors.
            add(minLabel);
            add(maxLabel);
            add(minEditor.getEditorComponent());
            add(maxEditor.getEditorComponent());
        }
        else { // top bottom layout
            // The vertical layout replaces the 2x2 grid with one column of four rows. Each label
            // is directly followed by its editor.
            rangeLayout.setColumns(1);
            rangeLayout.setRows(4);
            add(minLabel);
            add(minEditor.getEditorComponent());
            add(maxLabel);
            add(maxEditor.getEditorComponent());
        }
    }// end layoutComponents

    /**
     * Add the listeners used for value related changes
     */
    public void addListeners() {
        minEditor.addEditorListener(this);
        maxEditor.addEditorListener(this);
    }// end addListeners

    /**
     * Remove the listeners used for value related changes
     */
    public void removeListeners() {
        minEditor.removeEditorListener(this);
        maxEditor.removeEditorListener(this);
    }// end removeListeners

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // An opaque component must paint its whole area, so the background is filled over the full
        // bounds.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getBounds().width, getBounds().height);
        }
    }// end paintComponent

    /**
     * Returns the editor component.
     * @return Component
     */
    public Component getEditorComponent() {
        // The range panel itself is the editor component that hosts the two child editors.
        return this;
    }// end getEditorComponent

    /**
     * A common method used for all errors. Reports the error unless one of the editors is already handling an error, then restores the last valid values.
     * @param errorCode An <code>int</code> denoting the type of error in the object. Valid values are <code>VALID</code>, <code>ONLY_ONE_VALUE</code>,
     * <code>MIN_GREATER_MAX</code> and <code>INVALID</code>.
     */
    private void handleError(int errorCode) {
        boolean handlingError = false;
        // If a DatePicker or TextEditor child is already reporting its own error, the range
        // message is suppressed. The last valid values are still restored below.
        if ((getMinEditor() instanceof DatePicker && ((DatePicker)getMinEditor()).isHandlingError()) || (getMaxEditor() instanceof DatePicker && ((DatePicker)getMaxEditor()).isHandlingError())) {
            handlingError = true;
        }
        else if ((getMinEditor() instanceof TextEditor && ((TextEditor)getMinEditor()).isHandlingError()) || (getMaxEditor() instanceof TextEditor && ((TextEditor)getMaxEditor()).isHandlingError())) {
            handlingError = true;
        }

        if (!handlingError) {
            // With the handler set to null, no message is shown, but the restore below still
            // happens.
            if (getGenericErrorHandler() != null) { // only fire if a handler exists
                if (errorCode == MIN_GREATER_MAX) {
                    String errorMsg = RB.getStringResource(RB_KEY, "invalidRange.txt", getLocale()); //$NON-NLS-1$
                    getGenericErrorHandler().handleError(this, new Message(Strings.padSingleQuotesForMessage(errorMsg)), null);
                }
                else if (errorCode == INVALID) {
                    String errorMsg = RB.getStringResource(RB_KEY, "invalidObject.txt", getLocale()); //$NON-NLS-1$                
                    getGenericErrorHandler().handleError(this, new Message(Strings.padSingleQuotesForMessage(errorMsg)), null);
                }
                else if (errorCode == ONLY_ONE_VALUE) {
                    String errorMsg = RB.getStringResource(RB_KEY, "onlyOneValue.txt", getLocale()); //$NON-NLS-1$                
                    getGenericErrorHandler().handleError(this, new Message(Strings.padSingleQuotesForMessage(errorMsg)), null);
                }
            }
        }

        // restore the last valid values without reacting to the resulting events
        try {
            // Child editors fire valueChanged and editingStopped when their values are set. With
            // the flag raised, those handlers return at once instead of validating again and
            // calling back into handleError. The finally block lowers the flag even if a setValue
            // throws. Null last values clear the editors.
            ignoreEvents = true;
            minEditor.setValue(lastValidMinValue);
            maxEditor.setValue(lastValidMaxValue);
        }
        finally {
            ignoreEvents = false;
        }
    }// end handleError

    /**
     * Tests whether the range is valid or not.
     * @param value      The range value.
     * @param nullAllowed <code>true</code> if the range may be a 2-value null array.
     * @param setLastValuesIfValid <code>true</code> to store the values as the last valid values if the range is valid.
     * @return <code>int</code> Indicates whether the range is valid or not. Valid values are <code>VALID</code>, <code>ONLY_ONE_VALUE</code>, <code>MIN_GREATER_MAX</code> or <code>INVALID</code>.
     */
    private int isValueValid(Object value, boolean nullAllowed, boolean setLastValuesIfValid) {
        int ret = VALID;

        // Only a two-element Object[] is treated as a range. Anything else, including null, goes
        // to the else branch below.
        if (value instanceof Object[] && ((Object[])value).length == 2) {
            Object o1 = ((Object[])value)[0];
            Object o2 = ((Object[])value)[1];
            if (o1 != null && o2 != null) {
                // If either end is not Comparable, no ordering check is made and the range stays
                // VALID.
                if (o1 instanceof Comparable && o2 instanceof Comparable) {
                    Comparable c1 = (Comparable)o1;
                    Comparable c2 = (Comparable)o2;
                    // For date periods the start of the minimum period is compared with the end of
                    // the maximum period. A range whose two ends are the same period is therefore
                    // valid, because that period's start is not after its own end.
                    if (c1 instanceof DatePeriod) {
                        c1 = ((DatePeriod)c1).getStartOfPeriod();
                    }
                    if (c2 instanceof DatePeriod) {
                        c2 = ((DatePeriod)c2).getEndOfPeriod();
                    }

                    int comparison = c1.compareTo(c2);
                    // Equal ends count as a valid range.
                    if (comparison <= 0) { // min <= max
                        ret = VALID;
                    }
                    else { // min > max
                        ret = MIN_GREATER_MAX;
                    }

                }// end if valid comparison
                // Last valid values are stored only when both ends are present and in order.
                if (ret == VALID && setLastValuesIfValid) {
                    lastValidMinValue = o1;
                    lastValidMaxValue = o2;
                }
            }
            else if (!nullAllowed && !isNullAllowed()) {
                if (o1 == null && o2 == null)
                    ret = INVALID;
                else
                    ret = ONLY_ONE_VALUE;
            }
            else {
                ret = VALID;
                // When only the argument allowed the null, the range counts as VALID but the last
                // valid values are kept. A half-typed range therefore never becomes the value that
                // error handling restores.
                if (setLastValuesIfValid && isNullAllowed()) {
                    lastValidMinValue = o1;
                    lastValidMaxValue = o2;
                }
            }
        }
        else {
            // A non-array value is accepted only when null is allowed. A null value is decided
            // again below.
            if (!isNullAllowed())
                ret = INVALID;
            else
                ret = VALID;
        }

        // A null range is always valid, whatever isNullAllowed says, and it clears the last valid
        // values. getValue returns null when both editors are empty, so clearing both fields never
        // produces an error. Only an explicit two-element array holding two nulls can reach the
        // INVALID result.
        if (value == null) {
            ret = VALID;
            if (setLastValuesIfValid) {
                lastValidMinValue = null;
                lastValidMaxValue = null;
            }
        }

        return ret;
    }// end isValueValid

    /**
     * Get the value. In this case, this is a 2 value array containing the following elements: <OL> <LI><code>Object</code> Range minimum value.
     * <LI><code>Object</code> Range maximum value. </OL> It is important to realize that the Ojects returned in the array will be whatever object is returned from the editor
     * components themselves which may entail type casting to utilize. If both editors do not have a value, <code>null</code> will be returned.
     * @return Returns the currently modified value of the editable component from the two editors on this range editor.
     */
    public Object getValue() {
        Object o1 = minEditor.getValue();
        Object o2 = maxEditor.getValue();
        // A cleared range comes back as null rather than two nulls. When only one end is set, the
        // array holds a null in that position.
        if (o1 == null && o2 == null)
            return null;
        else
            return new Object[] { o1, o2 };
    }// end getValue

    /**
     * Sets the range value for this editor. The <code>anObject</code> should be an instance of a 2 value array containing the following elements: <OL> <LI><code>Object</code>
     * Range minimum value. <LI><code>Object</code> Range maximum value. </OL> It is important to realize that the objects returned in the array should be whatever object is
     * expected from the editor components on this range.
     * @param anObject The Object being edited.
     */
    public void setValue(Object anObject) {
        // Nulls are checked against the isNullAllowed property only. A valid value has just been
        // copied into the last valid values, and the editors are loaded from those.
        int error = isValueValid(anObject, false, true);
        if (error == VALID) {
            try {
                ignoreEvents = true;
                // Setting the children raises their own change events, which ignoreEvents makes
                // valueChanged and editingStopped skip.
                minEditor.setValue(lastValidMinValue);
                maxEditor.setValue(lastValidMaxValue);
            }
            finally {
                ignoreEvents = false;
            }
        }
        else {
            handleError(error);
        }
    }// end setValue

    /**
     * Registers an <code>EditorListener</code> to receive events.
     * @param listener The listener to register.
     */
    public void addEditorListener(EditorListener listener) {
        listenerList.add(EditorListener.class, listener);
    }// end addEditorListener

    /**
     * Removes the specified <code>EditorListener</code> so that it no longer receives events.
     * @param listener The listener to remove.
     */
    public void removeEditorListener(EditorListener listener) {
        listenerList.remove(EditorListener.class, listener);
    }// end removeEditorListener

    /**
     * Returns an array of all the <code>EditorListener</code>s added to this <code>RangeEditor</code> with addEditorListener().
     * @return All of this range editor's <code>EditorListener</code>s or an empty array if no listeners have been added.
     */
    public EditorListener[] getEditorListeners() {
        return listenerList.getListeners(EditorListener.class);
    }// end getEditorListeners

    /**
     * This method notifies all <code>EditorListener</code> objects that the editing was stopped of a range. The method loops through the list of
     * <code>EditorListener</code> objects and invokes the <code>editingStopped()</code> method.
     */
    protected void fireEditingStopped() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores class and listener in pairs, so the loop starts at the last
        // pair and steps by two. The most recently added listener is notified first, and all
        // notifications share one ChangeEvent whose source is this range.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == EditorListener.class) {

                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }// end fireEditingStopped

    /**
     * This method notifies all <code>EditorListener</code> objects that the editing started. The method loops through the list of <code>EditorListener</code> objects and
     * invokes the <code>editingStarted()</code> method.
     */
    protected void fireEditingStarted() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == EditorListener.class) {

                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i + 1]).editingStarted(changeEvent);
            }
        }
    }// end fireEditingStarted

    /**
     * This method notifies all <code>EditorListener</code> objects that the value modified event has occured for the range.
     */
    protected void fireValueModified() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == EditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i + 1]).valueModified(changeEvent);
            }
        }
    }// end fireValueModified

    /**
     * This method notifies all <code>EditorListener</code> objects that the value has changed for the range.
     */
    protected void fireValueChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == EditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i + 1]).valueChanged(changeEvent);
            }
        }
        // Announcing the value closes the modification, so the next child edit fires valueModified
        // again.
        valueModified = false;
    }// end fireValueChanged

    // EditorListener methods

    /**
     * Receives a <code>ChangeEvent</code> when the component's state changes.
     * @param e A <code>ChangeEvent</code> object. This will be in reference to the minEditor or maxEditor for this range.
     */
    public void editingStarted(ChangeEvent e) {
        // Both children report editingStarted, but it is passed on once. editingStopped clears the
        // flag so that the next edit announces itself again.
        if (!editingStarted) {
            editingStarted = true;
            fireEditingStarted();
        }// end if not already editingStarted
    }// end editingStarted

    /**
     * Receives a <code>ChangeEvent</code> when the component's state changes.
     * @param e A <code>ChangeEvent</code> object. This will be in reference to the minEditor or maxEditor for this range.
     */
    public void valueModified(ChangeEvent e) {
        // valueModified is passed on once per edit and only while a child is editing.
        // fireValueChanged and editingStopped clear the flag for the next edit.
        if (!valueModified && isEditing()) {
            valueModified = true;
            fireValueModified();
        }// end if not valueModified
    }// end valueModified

    /**
     * Receives a <code>ChangeEvent</code> when the component's state changes.
     * @param e A <code>ChangeEvent</code> object. This will be in reference to the minEditor or maxEditor for this range.
     */
    public void valueChanged(ChangeEvent e) {
        if (ignoreEvents)
            return;
        Object value = getValue();
        // Passing true tolerates one empty end while the user is still typing. The stricter check
        // with false is made in editingStopped.
        int error = isValueValid(value, true, true); // need to call to reset lastValues
        if (error != VALID) {
            handleError(error); // restores the last valid values
            return;
        }

        // Listeners are told of a new value only when both ends are set. A null or half-filled
        // range is validated but not announced.
        if (value instanceof Object[] && ((Object[])value).length == 2) {
            Object o1 = ((Object[])value)[0];
            Object o2 = ((Object[])value)[1];

            // only if range is not null,null
            if (o1 != null && o2 != null)
                fireValueChanged();
        }// end if valid value
    }// end valueChanged

    /**
     * Receives a <code>ChangeEvent</code> when the component's state changes.
     * @param e A <code>ChangeEvent</code> object. This will be in reference to the minEditor or maxEditor for this range.
     */
    public void editingStopped(ChangeEvent e) {
        if (ignoreEvents)
            return;

        // The check is deferred so that a focus move from one child editor to the other has
        // finished first. When focus lands in the sibling, isEditing is still true, and no
        // editingStopped reaches the listeners.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The following code tries to prevent the
                // fireEditingStopped() method from being called more than once
                // because it confuses tables acting an editor for this range when
                // the editor fires the editingStopped more than once upon losing focus and getting focus again
                // by preventing the method from running the fireEditingStopped more than once.
                if (!isEditing()) {
                    // With nullAllowed false, a range with one empty end is reported here unless
                    // isNullAllowed is set. Both ends empty yields null, which is valid.
                    int error = isValueValid(getValue(), false, true);
                    if (error != VALID) {
                        handleError(error);
                    }
                    editingStarted = false; // on editingStopped going to need
                    // to get new editingStarted before firing
                    valueModified = false;

                    // Editing is reported as stopped even when the value was invalid. By this
                    // point handleError has already put the last valid values back.
                    fireEditingStopped();
                }
            }// end run
        });
    }// end editingStopped

    /**
     * Returns <code>true</code> if the user is currently editing a value in either the minimum or the maximum editor.
     */
    public boolean isEditing() {
        return minEditor.isEditing() || maxEditor.isEditing();
    }// end isEditing

    public void requestFocus() {
        // Focus given to the range goes to the minimum editor.
        minEditor.getEditorComponent().requestFocus();
    }// end requestFocus

    public boolean requestFocus(boolean temporary) {
        // On Component, requestFocus(boolean) is protected and only JComponent makes it public.
        // Other editor components therefore return false.
        if (minEditor.getEditorComponent() instanceof JComponent) {
            return ((JComponent)minEditor.getEditorComponent()).requestFocus(temporary);
        }
        return false;
    }

    public boolean requestFocusInWindow() {
        return minEditor.getEditorComponent().requestFocusInWindow();
    }

    /**
     * Returns if the components for the range are shown side by side.
     **/
    public boolean isHorizontalLayout() {
        return horizontalLayout;
    }

    /**
     * Determines if the components for the range are shown side by side.
     * @param horizontalLayout A value of <b>true</b> will produce the 'min' and 'max' on the left side and their corresponding input fields on the right.
     **/
    public void setHorizontalLayout(boolean horizontalLayout) {
        if (this.horizontalLayout != horizontalLayout) {
            this.horizontalLayout = horizontalLayout;
            // layoutComponents adds the same label and editor components again, so the old
            // placement has to be removed first.
            removeAll();
            layoutComponents();
            firePropertyChange("horizontalLayout", !horizontalLayout, horizontalLayout); //$NON-NLS-1$
        }
    }// end setHorizontalLayout

    // Accessor methods

    /**
     * Returns the <code>EditorInterface</code> used for the range maximum value.
     */
    public EditorInterface getMaxEditor() {
        return maxEditor;
    }

    /**
     * Returns the <code>JLabel</code> used for the range maximum label.
     */
    public JLabel getMaxLabel() {
        return maxLabel;
    }

    /**
     * Returns the <code>EditorInterface</code> used for the range minimum value.
     */
    public EditorInterface getMinEditor() {
        return minEditor;
    }

    /**
     * Returns the <code>JLabel</code> used for the range minimum label.
     */
    public JLabel getMinLabel() {
        return minLabel;
    }

    /**
     * Get the errorHandler
     */
    public GenericErrorHandlerInterface getGenericErrorHandler() {
        return errorHandler;
    }

    /**
     * Set the GenericErrorHandlerInterface
     * @param errorHandler GenericErrorHandlerInterface
     */
    public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler) {
        // The property change is fired only for a different handler instance.
        if (this.errorHandler != errorHandler) {
            Object oldValue = this.errorHandler;
            this.errorHandler = errorHandler;
            firePropertyChange("genericErrorHandler", oldValue, this.errorHandler); //$NON-NLS-1$
        }
    }

    /**
     * Determines if null is permitted for the range. A null value is considered to be a 2-value array of null.
     **/
    public boolean isNullAllowed() {
        return isNullAllowed;
    }

    /**
     * Sets whether null is permitted for the range.
     * @param isNullAllowed <code>true</code> if this range can be a null value.
     **/
    public void setNullAllowed(boolean isNullAllowed) {
        if (this.isNullAllowed != isNullAllowed) {
            boolean oldValue = this.isNullAllowed;
            this.isNullAllowed = isNullAllowed;
            firePropertyChange("isNullAllowed", oldValue, this.isNullAllowed); //$NON-NLS-1$
        }
    }
}// end RangeEditor
