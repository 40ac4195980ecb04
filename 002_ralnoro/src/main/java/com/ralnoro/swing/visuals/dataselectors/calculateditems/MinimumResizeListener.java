/*
 * Keeps a window from becoming smaller than a stored minimum size. It listens to the window's
 * resize and show events and grows the window back in any dimension that fell below the minimum.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

@SASScope
public class MinimumResizeListener implements ComponentListener {

	Window _window = null;
	Dimension _minimumSize = null;

	/**
	 * The window's current size becomes the minimum.
	 */
	public MinimumResizeListener(Window window)
	{
		this(window, window.getSize());
	}
	public MinimumResizeListener(Window window, Dimension minimumSize)
	{
		_window = window;
		_minimumSize = minimumSize;
		// The window is set to the minimum size at once, before listening starts.
		_window.setSize(_minimumSize);
		_window.addComponentListener(this);
	}


  /**
   * After this call the listener must not be used again, because the window and the minimum are
   * cleared.
   */
  public void dispose() {
  	_window.removeComponentListener(this);
  	_window = null;
  	_minimumSize = null;
  }

	public Dimension getMinimumSize() {
		return _minimumSize;
	}
	
	public void setMinimumSize(Dimension min) {
		_minimumSize = min;
	}
	
	public void componentMoved(ComponentEvent event) {
	}
	public void componentHidden(ComponentEvent event) {
	}

	public void componentShown(ComponentEvent event) {
		// Events from other components are ignored.
		if (event.getSource() != _window)
			return;
		checkSize();
	} 
	public void componentResized(ComponentEvent event) {
		if (event.getSource() != _window)
			return;
		checkSize();
	}

	void checkSize()
	{
		try
		{
			// Hidden windows are left alone; componentShown checks them again when they appear.
			if (_window.isVisible() == false)
				return;
			
			Dimension newSize = _window.getSize();
			boolean update = false;
			
			// Each dimension is corrected on its own. Example: minimum 400x300 and size 350x500
			// give 400x500.
			if (newSize.width < _minimumSize.width)
			{
				update = true;
				newSize.width = _minimumSize.width;
			}
			if (newSize.height < _minimumSize.height)
			{
				update = true;
				newSize.height = _minimumSize.height;
			}
			
			if (update)
			{
			
				_window.setSize(newSize);
				_window.validate();
				_window.repaint();
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

}
