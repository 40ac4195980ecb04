/*
 * A text field that works as a Swing table cell editor: it turns a cell value into text with the
 * SAS format when one is set, or with a default object-to-string transform otherwise, and turns
 * the edited text back into an object when editing stops. getTableCellEditorComponent has to run
 * first, because it records the old value and the column class that stopCellEditing and
 * missingNumeric read later. A missing value shows as empty text in String columns and as "." in
 * other columns. Listeners kept in a Vector are told when editing stops with a non-null value or
 * when it is cancelled.
 */
package com.ralnoro.swing.visuals.treetable;

import com.ralnoro.MissingValues;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.awt.Component;
import java.text.ParsePosition;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SasCellEditor extends JTextField implements TableCellEditor {
    private static final String DOT = "."; //NON-NLS
    /**
     * Holds the default transform's text for the Boolean constants; stringToObject compares the
     * lower-cased input against these.
     */
    private static final String TRUE = objectToString(Boolean.TRUE);
    private static final String FALSE = objectToString(Boolean.FALSE);

    /**
     * Set by getTableCellEditorComponent; columnType must be set before stopCellEditing or
     * missingNumeric runs.
     */
    int row, col;
    SASFormat format;
    Object oldValue, newValue;
    Class columnType;
    Vector listeners = new Vector();

    public SasCellEditor() {
        this(null);
    }

    public SasCellEditor(SASFormat f) {
        super();

        setFormat(f);

        // Request the focus once the editor has been added to the table.
        addAncestorListener(new AncestorListener() {
	    	public void ancestorAdded(AncestorEvent event) {
	        SwingUtilities.invokeLater(new Runnable() {
        	    public void run() {
            	requestFocus();
            	requestFocusInWindow();
        	}});
	    	}
    		public void ancestorMoved(AncestorEvent event) {}
	    	public void ancestorRemoved(AncestorEvent event) {}
	});
    }

    public void setFormat(SASFormat f) {
        format = f;
    }

    public SASFormat getFormat() {
        return format;
    }

    public Component
        getTableCellEditorComponent(JTable t, Object value, boolean sel, int rx, int cx)
    {
        row = rx;
        col = cx;
        // Seeding newValue with the cell value means getCellEditorValue returns the original value
        // if it is read before stopCellEditing replaces it.
        newValue = value; // Do not delete!
        oldValue = value;
        columnType = t.getColumnClass(cx);

        String s = null;
        // Null, NaN floats and doubles, and MissingValues all count as missing: a null in a String
        // column shows "", while a NaN Double in a Double column shows ".".
        if (value == null
            || (value instanceof Double && ((Double) value).isNaN())
            || (value instanceof Float && ((Float) value).isNaN())
            || value instanceof MissingValues) {
            if (columnType.equals(String.class))
            {
                s = "";
            }
            else
            {
                s = DOT;
            }
        }
        else {
            if (format != null) {
                StringBuffer sb = new StringBuffer();
                // If the format throws IllegalArgumentException, whatever reached sb before the
                // throw becomes the text, which may be empty.
                try {
                    format.format(value, sb, null);
                }
                catch (IllegalArgumentException iae) {}
                s = sb.toString();
            }
            else {
                s = objectToString(value);
            }
        }

        setText(s);
        setFont(t.getFont());
        return this;
    }

    public
        Object getCellEditorValue()
    {
        return newValue;
    }

    /**
     * Returns true only for a null event, so only a start made without a triggering event passes
     * this check.
     */
    public boolean isCellEditable(EventObject e) {
        return e == null;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    public boolean
        stopCellEditing()
    {
        // Trimming first means " . " still counts as the missing marker.
        String s = getText().trim();
        if (missingNumeric(s))
        {
            newValue = MissingValues.Dot;
        }
        else {
            if (format == null)
            {
                newValue = stringToObject(s);
            }
            else {
                if ((Object) format instanceof SASDateTimeFormat) {
                    SASDateTimeFormat f = (SASDateTimeFormat) (Object) format;
                    double sasDate;
                    try
                    {
                        // informat turns the text into a double; any exception returns false
                        // without firing, which keeps the editor open.
                        sasDate = f.informat(s);
                    }
                    catch (Exception x)
                    {
                        return false;
                    }
                    // The parsed number is fitted to the column class: String columns keep the raw
                    // text, while numeric columns get the number narrowed by a cast (for example,
                    // 21915.7 becomes Integer 21915). Any other class yields null, which rejects
                    // the edit.
                    newValue =
                        (columnType.equals(String.class))
                            ? (Object) s
                            : (columnType.equals(Double.class))
                                ? new Double(sasDate)
                                : (columnType.equals(Float.class))
                                    ? new Float((float) sasDate)
                                    : (columnType.equals(Integer.class))
                                        ? new Integer((int) sasDate)
                                        : (columnType.equals(Long.class)) ? new Long((long) sasDate) : null;
                }
                else
                {
                    // A null result from parsing at position 0 means the text was not accepted,
                    // and the editor stays open.
                    newValue = format.parseObject(s, new ParsePosition(0));
                }
            }
        }
        // Listeners hear about the stop only when a value was produced; a false return tells the
        // table to keep editing.
        if (newValue != null)
            fireEditingStoppedEvent();
        return newValue != null;
    }

    public
        void cancelCellEditing()
    {
        // Restoring oldValue makes getCellEditorValue report the value that was shown before
        // editing began.
        newValue = oldValue;
        fireEditingCancelledEvent();
    }

    public
        void addCellEditorListener(CellEditorListener l)
    {
        // Vector allows duplicates, so a listener added twice is notified twice, and each removal
        // drops only its first occurrence.
        listeners.addElement(l);
    }

    public
        void removeCellEditorListener(CellEditorListener l)
    {
        listeners.removeElement(l);
    }

    //
    // Protected methods.
    //
    protected void fireEditingStoppedEvent() {
        // Listeners are walked in the order they were added, and each one gets its own
        // ChangeEvent.
        for (int i = 0; i < listeners.size(); i++) {
            CellEditorListener li = (CellEditorListener) listeners.elementAt(i);
            li.editingStopped(new ChangeEvent(this));
        }
    }

    protected void fireEditingCancelledEvent() {
        for (int i = 0; i < listeners.size(); i++) {
            CellEditorListener li = (CellEditorListener) listeners.elementAt(i);
            li.editingCanceled(new ChangeEvent(this));
        }
    }

    //
    // Private methods.
    //
    private
        Object stringToObject(String s)
        
    {
        return stringToObject(s, columnType);
        
    }

    /**
     * Converts a string to an object based on a given class type.
     *
     * stringToObject("-123.46", Double.class) returns a Double.
     *
     */
    private static Object
        stringToObject(String s, Class objectType)
    {
        // String and Object columns take the text verbatim, so "." in them stays a plain string
        // rather than becoming a missing value.
        if (objectType.equals(String.class) || objectType.equals(Object.class)) // no conversion requested
        {
            return s;
        }
        if (s.equals(DOT))
        {
            return MissingValues.Dot;
        }

        // x stays null when the text does not parse (for example "12a" for Integer) or when the
        // class is not listed below, such as Date; stopCellEditing then returns false.
        Object x = null;
        if (objectType.equals(Boolean.class)) {
            String lc = s.toLowerCase();
            if (lc.equals(TRUE)) {
                x = new Boolean(true);
            }
            else if (lc.equals(FALSE)) {
                x = new Boolean(false);
            }
        }
        else if (objectType.equals(Integer.class)) {
            try {
                x = new Integer(s);
            }
            catch (NumberFormatException nfe) {}
        }
        else if (objectType.equals(Float.class)) {
            try {
                x = new Float(s);
            }
            catch (NumberFormatException nfe) {}
        }
        else if (objectType.equals(Double.class)) {
            try {
                x = new Double(s);
            }
            catch (NumberFormatException nfe) {}
        }
        else if (objectType.equals(Long.class)) {
            try {
                x = new Long(s);
            }
            catch (NumberFormatException nfe) {}
        }
        return x;
    }

    /**
     * Converts an object to a string.
     *
     * objectToString(new Double(123.456)) returns the string "123.456".
     *
     */
    private static String
        objectToString(Object x) {
        return (String) ObjectToStringTransform.defaultInstance.transform(x);
    }

    private boolean
        missingNumeric(String s)
    {
        // "." means missing only in non-String columns; in a String column it is kept as text.
        return s.equals(DOT) && !columnType.equals(String.class);
    }
}
