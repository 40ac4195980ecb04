package com.ralnoro.swing.visuals.util;

import com.ralnoro.util.ApplyInterface;
import com.ralnoro.util.Command;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Stack;

/**
* This class represents a command to change the cursor of a Component.
*/
public class ChangeCursorCommand implements Command, ApplyInterface
{
	private Cursor _cursor;
	private Stack _stack;

	/**
	* Constructs a command that sets the cursor of a component to the
	* specified cursor.
	*
	* @param	cursor	the cursor the command should set when executed
	*/
	public ChangeCursorCommand(Cursor cursor)
	{
		_cursor = cursor;
	}

	/**
	* Returns a clone of this object.
	*
	*/
	public Object clone() throws CloneNotSupportedException
	{
		ChangeCursorCommand clone = new ChangeCursorCommand(getCursor());
		if (_stack != null)
		{
			clone._stack = (Stack)_stack.clone();
		}
		return clone;
	}

	/**
	* Returns the cursor the command sets when executed.
	*
	*/
	public Cursor getCursor()
	{
		return _cursor;
	}

	/**
	* Indicates whether the command the hosts can call execute.
	*
	*/
	public boolean isExecutable()
	{
		return true;
	}

	/**
	* Sets the cursor of the Component, remembering the old one for undo.
	*
	*/
	public void execute(Object obj)
	{
		Component component = (Component)obj;
		Cursor oldCursor = component.getCursor();
		Cursor newCursor = getCursor();
		if (com.ralnoro.util.Util.equal(oldCursor, newCursor)) return;

		if (_stack == null) _stack = new Stack();

		_stack.push(component);
		_stack.push(oldCursor);

		component.setCursor(newCursor);
	}

	/**
	* The method that sets the cursor.
	*
	* @param	obj	the Component whose cursor to should be changed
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
	* Restores the cursor of the Component.
	*/
	public void undo()
	{
		if (_stack != null && !_stack.empty())
		{
			Cursor oldCursor = (Cursor)_stack.pop();
			Component component = (Component)_stack.pop();
			component.setCursor(oldCursor);
		}
	}

	/**
	* Restores the cursor of the Component.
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
