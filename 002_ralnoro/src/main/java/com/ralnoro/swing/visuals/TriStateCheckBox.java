package com.ralnoro.swing.visuals;

import com.ralnoro.beans.ExtendedBeanInfo;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * This class extends JCheckBox to provide three states: selected, not selected and mixed.
 */
public class TriStateCheckBox extends JCheckBox {

	/**
	 * The RB_KEY is utilized to access resource bundle strings for this class.
	 */
	public final static String RB_KEY = "TriStateCheckBox."; //$NON-NLS-1$

	/**
	 * The value representing the "off" state and will be returned in a getSelectedValue().
	 */
	public final static int    OFF    = 0;

	/**
	 * The value representing the "mixed" state and will be returned in a getSelectedValue().
	 */
	public final static int    MIXED  = 1;

	/**
	 * The value representing the "on" state and will be returned in a getSelectedValue().
	 */
	public final static int    ON     = 2;

	/**
	 * Creates an initially unselected <code>TriStateCheckBox</code> that uses a default icon.
	 */
	public TriStateCheckBox() {
		this(null, null, false);
	}// end TriStateCheckBox()

	/**
	 * Creates an initially unselected <code>TriStateCheckBox</code> with the specified icon.
	 *
	 * @param icon The icon used for the check box.
	 */
	public TriStateCheckBox(Icon icon) {
		this(null, icon, false);
	}// end TriStateCheckBox(Icon)

	/**
	 * Creates a check box with the specified icon and selection state.
	 * If the selection state is true, this is equivalent to "onValue".
	 * If the selection state is false, this is equivalent to "offValue".
	 *
	 * @param icon     The icon used for the check box.
	 * @param selected A value of <b>true</b> indicates the "on" state of the check box; otherwise, the "off" state will be used.
	 */
	public TriStateCheckBox(Icon icon, boolean selected) {
		this(null, icon, selected);
	}// end TriStateCheckBox(Icon, boolean)

	/**
	 * Creates a three state check box with the specified icon and selection value.
	 *
	 * @param icon  The icon used for the check box.
	 * @param value The initial integer value pertaining to the "on", "off", or "mixed" state of the check box.
	 */
	public TriStateCheckBox(Icon icon, int value) {
		this(null, icon, value);
	}// end TriStateCheckBox(Icon, int)

	/**
	 * Creates an initially unselected <code>TriStateCheckBox</code> with text.
	 *
	 * @param text The text of the check box.
	 */
	public TriStateCheckBox(String text) {
		this(text, null, false);
	}// end TriStateCheckBox(String)

	/**
	 * Creates a check box with the specified text and selection state.
	 * If the selection state is true, this is equivalent to "onValue".
	 * If the selection state is false, this is equivalent to "offValue".
	 *
	 * @param text     The text of the check box.
	 * @param selected Indicates the 'on' state of the check box.
	 */
	public TriStateCheckBox(String text, boolean selected) {
		this(text, null, selected);
	}// end TriStateCheckBox(String, boolean)

	/**
	 * Creates a three state check box with the specified text and selection value.
	 *
	 * @param text  The text of the check box.
	 * @param value The initial integer value pertaining to the "on", "off", or "mixed" state of the check box.
	 */
	public TriStateCheckBox(String text, int value) {
		this(text, null, value);
	}// end TriStateCheckBox(String, int)

	/**
	 * Creates an unselected check box with the specified text and icon.
	 *
	 * @param text The text of the check box.
	 * @param icon The icon used for the check box.
	 */
	public TriStateCheckBox(String text, Icon icon) {
		this(text, icon, false);
	}// end TriStateCheckBox(String, Icon)

	/**
	 * Creates a check box with text and icon, and specifies whether or not it is the default selection state.
	 *
	 * @param text The text of the check box.
	 * @param icon The icon used for the check box.
	 * @param selected Indicates whether or not this check box should be the default selection state.
	 */
	public TriStateCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		if (icon == null)
			setIcon(new BasicTriStateCheckBoxIcon());
		setModel(new TriStateCheckBoxModel());
		if (selected)
			setSelectedValue(ON);
		else
			setSelectedValue(OFF);
	}// end TriStateCheckBox(String, Icon, boolean)

	/**
	 * Creates a three state check box with the specified text and icon, and selection value.
	 *
	 * @param text  The text of the check box.
	 * @param icon  The icon used for the check box.
	 * @param value The initial integer value pertaining to the "on", "off", or "mixed" state of the check box.
	 */
	public TriStateCheckBox(String text, Icon icon, int value) {
		this(text, icon);
		setSelectedValue(value);
	}// end TriStateCheckBox(String, Icon, int)

	/**
	 * Get extended properties of the tri state check box component.
	 *
	 * @return The extended bean info object.
	 */
    public static ExtendedBeanInfo getExtendedBeanInfo() {
        ExtendedBeanInfo ebi = new ExtendedBeanInfo();
        ebi.shortDescription = RB.getStringResource(RB_KEY, "shortDescription.txt");
        return ebi;
    }


	/**
	 * Sets whether or not the check box value can cycle through all three states or just toggle between "on" and "off".
	 *
	 * @param b <code>true</code> if the cycle of all three states is allowed, <br/>
	 *			<code>false</code>if the cycle of all three states is not allowed.
	 */
	public void setCycleEnabled(boolean b) {
		ButtonModel triModel = getModel();
		if (triModel instanceof TriStateCheckBoxModel)
			((TriStateCheckBoxModel)triModel).setCycleEnabled(b);
	}// end setCycleEnabled()

	/**
	 * Gets whether or not the check box value can cycle through all three states or just toggle between "on" and "off".
	 *
	 * @return <code>true</code> if the cycle of all three states is allowed, <br/>
	 *		   <code>false</code>if the cycle of all three states is not allowed.
	 */
	public boolean isCycleEnabled() {
		ButtonModel triModel = getModel();
		if (triModel instanceof TriStateCheckBoxModel)
			return ((TriStateCheckBoxModel)triModel).isCycleEnabled();
		else
			return false;
	}// end isCycleEnabled()


	/**
	 * Sets the value of the check box to specified field.
	 *
	 * @param value The new integer value of the check box.
	 */
	public void setSelectedValue(int value) {
		ButtonModel triModel = getModel();
		if (triModel instanceof TriStateCheckBoxModel)
			((TriStateCheckBoxModel)triModel).setSelectedValue(value);
	}// end setSelectedValue()

	/**
	 * Gets the value of the check box.
	 *
	 * @return <code>OFF</code> if the body is off <br/>
	 *		   <code>MIXED</code>if the body is in a mixed state <br/>
	 *		   <code>ON</code>if the body is on <br/>
	 *		   <code>-1</code>if unable to gather the value.
	 */
	public int getSelectedValue() {
		ButtonModel triModel = getModel();
		if (triModel instanceof TriStateCheckBoxModel)
			return ((TriStateCheckBoxModel)triModel).getSelectedValue();
		else
			return -1;
	}// end getSelectedValue()


	/**
	 * Toggle button model that holds the three-state value of the check box.
	 *
	 */
	public static class TriStateCheckBoxModel extends JToggleButton.ToggleButtonModel {
		/**
		 * Represents the value of the check box.
		 * Default selected value is <code>OFF</code>.
		 */
		protected int     selectedValue;

		/**
		 * <code>true</code> the cycle of all three states is allowed, <br/>
		 * <code>false</code>the cycle of all three states is not allowed.
		 * Default is set to <code>true</code>.
		 */
		protected boolean cycleEnabled = true;


		/**
		 * Overridden to provide cycling functionality of the three states.
		 * A call that is not part of a press sets the value to <code>ON</code> or <code>OFF</code>.
		 *
		 * @param b  Indicates whether to cycle from <code>OFF -> MIXED -> ON</code>
		 *		     or <code>OFF <-> ON</code> when user initiates action.
		 */
		public void setSelected(boolean b) {
			if (!isPressed()) {
				setSelectedValue(b ? ON : OFF);
			}
			else if(!isCycleEnabled() && getSelectedValue() != MIXED) {
				setSelectedValue(2 - getSelectedValue());
			}
			else if (getSelectedValue() + 1 <= ON) {
				setSelectedValue(getSelectedValue() + 1);
			}
			else {
				setSelectedValue(OFF);
			}
		}// end setSelected()

		/**
		 * Sets the integer value of the tristate check box.
		 *
		 * @param value	New integer value of the check box.
		 */
		public void setSelectedValue(int value) {
			if (getSelectedValue() != value) {
				// if value is new, update to new value
				if (value <= ON) {
					selectedValue = value;
				}
				// update the selected state of the underlying model
				if (selectedValue == OFF) {
					super.setSelected(false);
				} else if (isSelected()) {
					fireStateChanged();
				} else {
					super.setSelected(true);
				}
			}
		}// end setSelectedValue()

		/**
		 * Gets the integer value of this tristate check box.
		 *
		 * @return <code>OFF</code> if the body is "off", <br/>
		 *		   <code>MIXED</code>if the body is "mixed", <br/>
		 *		   <code>ON</code>if the body is "on".
		 */
		public int getSelectedValue() {
			return selectedValue;
		}// end getSelectedValue()

		/**
		 * Sets whether this check box value will cycle through all three possible settings:
		 * <code>OFF</code>, <code>MIXED</code>, or <code>ON</code> or toggle between <code>OFF</code> and <code>ON</code>.
		 * The default is true.
		 *
		 * @param cycle <code>true</code>if the cycle of all three states is allowed, <br/>
		 *			    <code>false</code>if the cycle of all three states is not allowed.
		 */
		public void setCycleEnabled(boolean cycle) {
			if (isCycleEnabled() != cycle) {
				cycleEnabled = cycle;
				fireStateChanged();
			}
		}// end setCycleEnabled()

		/**
		 * Gets whether this check box value will cycle through all three possible settings:
		 * <code>OFF</code>, <code>MIXED</code>, or <code>ON</code> or toggle between <code>OFF</code> and <code>ON</code>.
		 *
		 * @return <code>true</code>if the cycle of all three states is allowed, <br/>
		 *		   <code>false</code>if the cycle of all three states is not allowed.
		 */
		public boolean isCycleEnabled() {
			return cycleEnabled;
		}// end isCycleEnabled()
	}// end TriStateCheckBoxModel
}// end TriStateCheckBox
