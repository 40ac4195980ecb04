package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.swing.visuals.dataselectors.filters.editors.ValueEditorInterface;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * The SimpleSelectionValuePicker is a component which allows users to specify
 * one or more values to use in a Simple Selection expression.  The component allows
 * the user to specify a number of prompts, whether or not they should be typed into
 * text fields or chosen with buttons (and a value list) and finally the actual list
 * of available values if the buttons-and-list mode is desired.
 */
	
public class SimpleSelectionValuePicker extends JComponent implements ActionListener {

	public static final String RB_KEY = "SimpleSelectionValuePicker.";

	// Localized strings used
	//
    private String _labelAvailableValues = RB.getStringResource(RB_KEY, "LabelAvailableValues.txt");
    private String _labelSelectedValues = RB.getStringResource(RB_KEY, "LabelSelectedValues.txt");
    private String _LabelPromptTypeValues = RB.getStringResource(RB_KEY, "LabelPromptTypeValues.txt");
	
    // State information about the picker
    //
    private transient int numberOfPrompts = 0;
    private transient List promptLabels = new ArrayList();
    private transient boolean allowTypedValues = true;
    private transient List listOfAvailableValues = null;
    
    // Component fields
    //
    private transient List valueEditors = new ArrayList();
    private transient InnerValueEditorsActionListener valueEditorActionListener = new InnerValueEditorsActionListener();
    private transient List valuePickerActionListeners = new ArrayList();
    
	public SimpleSelectionValuePicker() {
		super();
		setLayout(new GridBagLayout());
	}
		
	
	/*=================================================
	 * Methods for getting/setting information about the picker
	 *=================================================*/
	
	/**
	 * Gets the number of prompts.
	 *
	 * @return the number of prompts which are desired
	 * @see #setNumberOfPrompts(int)
	 */
	public int getNumberOfPrompts() { return numberOfPrompts; }

	/**
	 * Sets the number of typed/selected prompts allowed.  Can be zero for no
	 * prompts, a positive value for a count of prompts, or -1 for a range/between value.
	 * Changing the count causes the component to rebuild itself to show/hide
	 * the correct number and types of editors.
	 *
	 * @param num desired number of prompts
	 * @see #getNumberOfPrompts()
	 */
	public void setNumberOfPrompts(int num) {
		if (numberOfPrompts != num) {
			this.numberOfPrompts = num;
			rebuildPicker(true);
		}
	}
	
	
	/**
	 * Sets the prompt labels
	 *
	 * @param labels set of prompt labels
	 */
	public void setPromptLabels(String[] labels) {
		promptLabels = Arrays.asList(labels);
		rebuildPicker(true);
	}
	
	/**
	 * Sets the prompts types (true=editable, false=combobox) and the list of values
	 * to preload a prompt with if combo boxes are in use.
	 *
	 * @param editable true if prompts are editable, false if combo boxes are desired
	 * @param valuesList if prompts are combo boxes then the set of values to load into the combo box
	 */
	public void setEditableAndValueList(boolean editable, List valuesList) {
		boolean changed = false;
		if (allowTypedValues != editable) {
			changed = true;
			allowTypedValues = editable;
		}
		if (listOfAvailableValues != valuesList) {
			changed = true;
			listOfAvailableValues = valuesList;
		}
		if (changed) {
			rebuildPicker(true);
		}
	}
	
	
	/*=================================================
	 * Value access
	 *=================================================*/
	
	/**
	 * Indicates if the selection value collection is complete or not.
	 *
	 * @return true if the selection is ok, false if it needs additional work
	 */
	public boolean areValuesComplete() {
		boolean allOK = true;
		for (Iterator iter = valueEditors.iterator(); iter.hasNext(); ) {
			ValueEditorInterface editor = (ValueEditorInterface) iter.next();
			List values = editor.getEditorValues();
			if (values == null || values.size() == 0) {
				allOK = false;
				break;
			}
		}
		return allOK;
	}
	
	/**
	 * Gets a list of the values selected with the editors.  This is useful to see if
	 * anything has been picked
	 *
	 * @return list of selected values (can be empty)
	 */
	public List getEditorValues() {
		List vals = new ArrayList();
		for ( int i = 0; i < valueEditors.size(); i++) {
			List vl = ((ValueEditorInterface)valueEditors.get( i)).getEditorValues();
			vals.addAll( vl);
		}
		return vals;
	}
	
	
	/**
	 * Gets the list of editor components managed by the picker
	 *
	 * @return the managed editors
	 */
	public ValueEditorInterface[] getValueEditors() {
		return (ValueEditorInterface[]) valueEditors.toArray(new ValueEditorInterface[0]);
	}
	
	
	/*=================================================
	 * Picker building and updating
	 *=================================================*/
	
	/**
	 * State flag used to reduce rebuilds of the picker components.
	 */
	private transient boolean ignoreRebuildWhileAdjusting = false;
	
	/**
	 * Sets the adjusting state on the picker.  If the adjusting state
	 * is set to true, special processing is done to the picker to ignore
	 * attempts to rebuild the picker controls.  Callers should restore the
	 * adjusting to false when work is done.  An example of the usage of this would
	 * be:
	 * <pre>
	 * picker.setAdjusting( true);
	 * ...
	 * picker.setNumberOfPrompts( 3);
	 * picker.setEditableAndValueList( true, null);
	 * picker.setEditorValues( vals);
	 * ...
	 * picker.setAdjusting( false);
	 * </pre>
	 *
	 * @param adjusting true if the picker should ignore rebuild requests, false otherwise
	 * @see #isAdjusting()
	 */
	public void setAdjusting( boolean adjusting) {
		this.ignoreRebuildWhileAdjusting = adjusting;
	}

	/**
	 * Gets the adjusting state of the picker.  This indicates if internal updates
	 * to the picker should be ignored or not.
	 *
	 * @return true if adjusting state is in effect, false otherwise
	 * @see #setAdjusting(boolean)
	 */
	public boolean isAdjusting() {
		return this.ignoreRebuildWhileAdjusting;
	}
	
	
	//**********************************************************
	//* Picker building/rebuilding
	//**********************************************************
	
	/**
	 * Builds/rebuilds the picker components based on the state held.  If there
	 * are values presently selected, this tries to keep them if requested and
	 * if possible.
	 *
	 * @param retainSelectedValues true to retain/copy selected values, false to not
	 */
	public void rebuildPicker( boolean retainSelectedValues) {
		if (isAdjusting()) {
			return;
		}
		
		List oldValueEditors = valueEditors;
		List newValueEditors = new ArrayList();
		
		// Unwire the listener to keep from being notified from the
		// components being taken off
		//
		for( int n = oldValueEditors.size(); n > 0; n--) {
			((ValueEditorInterface)oldValueEditors.get( n-1)).removeValueEditorActionListener( valueEditorActionListener);
		}
		
		// Perform updating as appropriate
		//
		removeAll();
		if (numberOfPrompts == 0) {
			// No prompts to need anything actually
			
			// The dummy shows the components but does nothing.
			ValueEditorInterface dummy = SimpleSelectionValueEditor.makeDualSelector( this, _labelAvailableValues, _labelSelectedValues, "Editor of Select Value(s):", new ArrayList());
			((JComponent)dummy).setEnabled( false);
		}
		else if (numberOfPrompts == -1) {
			// Range/combined single value editor needs to be built

			if (allowTypedValues) {
				// Get editor using actual name if possible
				//
				String tmpStr = _LabelPromptTypeValues;
				if (promptLabels.size() > 0) {
					tmpStr = (String) promptLabels.get( 0);
				}
					
				// Pick set of labels from the appropriate localized strings
				//
				ValueEditorInterface valueEditorComponent = SimpleSelectionValueEditor.makeTextPane( this, tmpStr, "Editor of " + tmpStr);
				newValueEditors.add( valueEditorComponent);
			}
			else {
				// Get editor using actual name if possible
				//
				String tmpFrom = _labelAvailableValues;
				String tmpTo = _labelSelectedValues;

				if (promptLabels.size() > 1) {
					tmpTo = (String) promptLabels.get( 1);
				}

				if (promptLabels.size() > 2) {
					tmpFrom = (String) promptLabels.get( 2);
				}
				
				// Pick set of labels from the appropriate localized strings
				//
				ValueEditorInterface valueEditorComponent = SimpleSelectionValueEditor.makeDualSelector( this, tmpFrom, tmpTo, "Editor of Select Value(s):", listOfAvailableValues);
				newValueEditors.add( valueEditorComponent);
			}
		}
		else {
			// 1 or more prompts needed.

			// Build up a value editor of the type expected
			//
			for( int i = 0; i < numberOfPrompts; i++) {
				ValueEditorInterface valueEditorComponent = null;
				String tmpLabel = null;
				String tmpStr = Integer.toString( i);
				if (i < promptLabels.size()) {
					tmpLabel = (String)promptLabels.get( i);
					tmpStr = tmpLabel;
				}

				// Pick set of labels from the appropriate localized strings
				//
				if (allowTypedValues) {
					valueEditorComponent = SimpleSelectionValueEditor.makeTextField( this, tmpLabel, "Editor of " + tmpStr);
				}
				else {
					valueEditorComponent = SimpleSelectionValueEditor.makeComboBox( this, tmpLabel, "Editor of " + tmpStr, listOfAvailableValues);
				}
				newValueEditors.add( valueEditorComponent);
			}
		}
		
		// Copy old values if there is somewhere to copy to and from and requested
		//
		if (retainSelectedValues && oldValueEditors != null && newValueEditors != null) {

			// If so then copy up to the number there to copy
			// Build a list of all values from old and then redistribute
			//
			List copyVals = new ArrayList();
			for( Iterator iter = oldValueEditors.iterator(); iter.hasNext(); ) {
				ValueEditorInterface editor = (ValueEditorInterface) iter.next();
				List newValues = editor.getEditorValues();
				copyVals.addAll( newValues);
			}
			
			for( Iterator iter = newValueEditors.iterator(); iter.hasNext() && copyVals.size() > 0; ) {
				ValueEditorInterface editor = (ValueEditorInterface) iter.next();
				List remainingValues = editor.setEditorValues( copyVals);
				copyVals = remainingValues;
				editor.getEditorValues();
			}
		}
		
		// Re-hook the action events onto the new controls to forward sub-component events
		// through us.
		//
		for( int n = newValueEditors.size(); n > 0; n--) {
			((ValueEditorInterface)newValueEditors.get( n-1)).addValueEditorActionListener( valueEditorActionListener);
		}
		
		// Finish level-based changes
		//
		oldValueEditors.clear();
		valueEditors = newValueEditors;

		// Show it all
		//
		setVisible(true);
		validate();
		repaint();
	}
	
	
	/**
	 * Replaces picker values with new vals.  Note that the values must fit the data type
	 * in use for the picker.  Each editor takes the values it can use and passes the
	 * remaining values on to the next editor.
	 *
	 * @param vals values to go into the picker
	 */
	public void setEditorValues( List vals) {
		for( Iterator iter = valueEditors.iterator(); iter.hasNext() && vals.size() > 0; ) {
			ValueEditorInterface editor = (ValueEditorInterface) iter.next();
			List remainingValues = editor.setEditorValues( vals);
			vals = remainingValues;
		}
	}

	/**
	 * Debugging function just to list out what is in the picker.
	 */
	public void listValues() {
		listValues( valueEditors);
	}
	
	/**
	 * Debugging method to list values in the picker.
	 * Currently writes info to System.err.
	 */
	void listValues( List controls) {
		for( Iterator iter = controls.iterator(); iter.hasNext(); ) {
			Object obj = iter.next();
			if (obj instanceof ValueEditorInterface) {
				ValueEditorInterface vei = (ValueEditorInterface)obj;
			}
			else {
				System.err.println( "Unknown: " + obj);
			}
		}
	}
	
	
	/*=================================================
	 * Action event handling
	 *=================================================*/	

	/**
	 * Adds a listener which is notified whenever a change occurs in the picker or the
	 * updating of it (like type change and such).
	 *
	 * @param listener the action event listener to notify if the picker changes
	 * @see #removeActionListener( ActionListener)
	 */
	public void addActionListener( ActionListener listener) {
		if (!valuePickerActionListeners.contains( listener)) {
			valuePickerActionListeners.add( listener);
		}
	}
	
	/**
	 * Removes a listener from being notified because it is no longer needed.
	 * Removing a listener which is not attached is a no-op.
	 *
	 * @param listener listener to remove from notification
	 * @see #addActionListener(ActionListener)
	 */
	public void removeActionListener( ActionListener listener) {
		if (valuePickerActionListeners.contains( listener)) {
			valuePickerActionListeners.remove( listener);
		}
	}
	
	protected void notifyActionListeners( String what) {
		ActionEvent event = new ActionEvent( this, ActionEvent.ACTION_FIRST, "Action taken in value editor " + what);
		actionPerformed( event);
	}
	
    public void actionPerformed(ActionEvent event) {
        // Forward the event to all of the indicated listeners
        //
	    for (int i=0; i<valuePickerActionListeners.size(); i++) {
	        ActionListener l = (ActionListener)valuePickerActionListeners.get( i);
            l.actionPerformed(event);
        }
    }

    /**
     * Local inner class which extends action listener and forwards event notifications
     * to local notification methods in the picker so listeners on sub-components can
     * hear about activity in the sub components but callers of the picker need only
     * attach an event listener to the picker itself to receive notification.
     */
    class InnerValueEditorsActionListener implements ActionListener {
        public void actionPerformed( ActionEvent e) {
			SimpleSelectionValuePicker.this.notifyActionListeners( e.getSource().toString());
        }
    }
    
    
    
    public void setEnabled( boolean enable) {
    	super.setEnabled( enable);
    	for( Iterator iter = valueEditors.iterator(); iter.hasNext(); ) {
    		ValueEditorInterface editor = (ValueEditorInterface) iter.next();
    		if (editor instanceof JComponent) {
    			((JComponent)editor).setEnabled( enable);
    		}
    	}
    }
}
