package com.ralnoro.swing.visuals.util;

import com.ralnoro.text.Message;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public final class CommonButtons implements SwingConstants
{
	public static final String RB_KEY = "CommonButtons.";
	
	public static final int OK_BUTTON = 0x01;
	public static final int CANCEL_BUTTON = 0x02;
	public static final int APPLY_BUTTON = 0x04;
	public static final int HELP_BUTTON = 0x08;
	public static final int YES_BUTTON = 0x10;
	public static final int NO_BUTTON = 0x20;
	public static final int CLOSE_BUTTON = 0x40;
	public static final int BROWSE_BUTTON = 0x80;
	public static final int NO_BUTTONS = 0x1000;
	
	public static final int OK_CANCEL_BUTTONS = OK_BUTTON | CANCEL_BUTTON;
	public static final int OK_CANCEL_APPLY_BUTTONS = OK_BUTTON | CANCEL_BUTTON | APPLY_BUTTON;
	public static final int YES_NO_BUTTONS = YES_BUTTON | NO_BUTTON;
	public static final int YES_NO_CANCEL_BUTTONS = YES_BUTTON | NO_BUTTON | CANCEL_BUTTON;
	
	private CommonButtons()
	{
	}
	
	/**
	* Returns an array of buttons whose IDs are represented by the bitwise OR
	* of the predefined button constants specified in this class.
	* 
	* @param buttonIDs a bitwise OR of the predefined button constants specified 
	* in this class
	*/
	public static AbstractButton[] createButtons(int buttonIDs)
	{	
		ArrayList buttons = new ArrayList();
		if ((buttonIDs & OK_BUTTON) != 0)
		{
			buttons.add(createButton(OK_BUTTON));	
		}	
		if ((buttonIDs & APPLY_BUTTON) != 0)
		{
			buttons.add(createButton(APPLY_BUTTON));
		}	
		if ((buttonIDs & YES_BUTTON) != 0)
		{
			buttons.add(createButton(YES_BUTTON));
		}	
		if ((buttonIDs & NO_BUTTON) != 0)
		{
			buttons.add(createButton(NO_BUTTON));
		}	
		if ((buttonIDs & CANCEL_BUTTON) != 0)
		{
			buttons.add(createButton(CANCEL_BUTTON));
		}	
		if ((buttonIDs & CLOSE_BUTTON) != 0)
		{
			buttons.add(createButton(CLOSE_BUTTON));
		}	
		if ((buttonIDs & BROWSE_BUTTON) != 0)
		{
			buttons.add(createButton(BROWSE_BUTTON));
		}	
		if ((buttonIDs & HELP_BUTTON) != 0)
		{
			buttons.add(createButton(HELP_BUTTON));
		}	
		return (JButton[])buttons.toArray(new JButton[0]);
	}

	/**
	* Returns the button indicated by the buttonID specified.
	* Valid buttonID values are defined as public static final ints in this class.
	*
	* This method throws an IllegalArgumentException if the buttonID is not
	* supported.
	*
	* @param	buttonID	the ID of the button that should be returned 
	* See Also: OK_BUTTON, CANCEL_BUTTON, APPLY_BUTTON, HELP_BUTTON, YES_BUTTON, NO_BUTTON, CLOSE_BUTTON, BROWSE_BUTTON
	*/
	public static AbstractButton createButton(int buttonID)
	{
		validateButtonID(buttonID);
		AbstractButton button = new FixFocusButton(getLabel(buttonID));  
		button.putClientProperty("ID", new Integer(buttonID));
		return button;
	}

	/**
	* Returns the label for the specified buttonID.
	*
	* @param	buttonID	the ID of the button whose label should be returned
	*/
	private static String getLabel(int buttonID)
	{
		String name;
		switch (buttonID)
		{
			case OK_BUTTON:
				name = "Ok.txt";
				break;
			case CANCEL_BUTTON:
				name = "Cancel.txt";
				break;
			case APPLY_BUTTON:
				name = "Apply.txt";
				break;
			case YES_BUTTON:
				name = "Yes.txt";
				break;
			case NO_BUTTON:
				name = "No.txt";
				break;
			case CLOSE_BUTTON:
				name = "Close.txt";
				break;
			case HELP_BUTTON:
				name = "Help.txt";
				break;
			case BROWSE_BUTTON:
				name = "Browse.txt";
				break;
			default:
				{
					String msg = RB.getStringResource(RB_KEY, "invalidButton.txt");
					throw new IllegalArgumentException(Message.format(msg, new Integer(buttonID)));
				}
		}
		return com.ralnoro.util.Util.getCommonStringResource(name);
	}

	/**
	* Validates that the buttonID is supported by this class.
	*
	* @param	buttonID	the ID of the button that should be validated
	*/
	private static void validateButtonID(int buttonID)
	{
		switch (buttonID)
		{
			case OK_BUTTON:
			case CANCEL_BUTTON:
			case APPLY_BUTTON:
			case YES_BUTTON:
			case NO_BUTTON:
			case CLOSE_BUTTON:
			case HELP_BUTTON:
			case BROWSE_BUTTON:
				return;
			default:
				{
					String msg = RB.getStringResource(RB_KEY, "unsupportedButton.txt");
					throw new IllegalArgumentException(Message.format(msg, new Integer(buttonID)));
				}
		}
	}
}
