package com.ralnoro.swing.visuals.util;

import com.ralnoro.util.ApplyInterface;
import com.ralnoro.util.Command;

import java.awt.Component;
import java.util.Stack;

/**
* This class represents a command to change the enabled state of a Component.
*/
public class ChangeEnabledStateCommand implements Command, ApplyInterface
{
	private boolean _state;
	private Stack _stack;

	/**
	* Constructs a command that sets the enabled state flag of a component.
	*
	* @param	state	the state the command should set when executed
	*/
	public ChangeEnabledStateCommand(boolean state)
	{
		_state = state;
	}

	/**
	* Returns a clone of this object.
	*
	*/
	public Object clone() throws CloneNotSupportedException
	{
		ChangeEnabledStateCommand clone = new ChangeEnabledStateCommand(getEnabledState());
		if (_stack != null)
		{
			clone._stack = (Stack)_stack.clone();
		}
		return clone;
	}

	/**
	* Returns the enabled state the command sets when executed.
	*
	*/
	public boolean getEnabledState()
	{
		return _state;
	}

	/**
	* Indicates whether the command the hosts can call execute.
	*
	* @return	true if the command can be executed
	*/
	public boolean isExecutable()
	{
		return true;
	}

	/**
	* Sets the enabled state of the Component, remembering the old one for undo.
	*
	*/
	public void execute(Object obj)
	{
		Component component = (Component)obj;
		if (_stack == null) _stack = new Stack();

		_stack.push(component);
		_stack.push(component.isEnabled() ? Boolean.TRUE : Boolean.FALSE);

		component.setEnabled(getEnabledState());
	}

	/**
	* The method that sets the enabled state.
	*
	* @param	obj	the Component whose enabled state should be changed
	*/
	public int apply(Object obj)
	{
		execute(obj);
		return 0;
	}

	/**
	* Returns true.
	*
	*/
	public boolean isUndoable()
	{
		return true;
	}

	/**
	* Restores the enabled state of the Component.
	*/
	public void undo()
	{
		if (_stack != null && !_stack.empty())
		{
			Boolean b = (Boolean)_stack.pop();
			Component component = (Component)_stack.pop();
			component.setEnabled(b.booleanValue());
		}
	}

	/**
	* Restores the enabled state of the Component.
	*
	*/
	public void undoAll()
	{
		if (_stack != null)
		{
			while (!_stack.empty())
			{
				undo();
			}
		}
	}

	/**
	* Returns an empty string.
	*
	*/
	public String getText()
	{
		return "";
	}

	/**
	* Does nothing.
	*
	*/
	public void setText(String command)
	{
	}
}
