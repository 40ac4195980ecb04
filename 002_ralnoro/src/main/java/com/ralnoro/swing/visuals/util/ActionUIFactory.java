package com.ralnoro.swing.visuals.util;

import com.ralnoro.net.ResourceLocatorInterface;
import com.ralnoro.swing.util.Action;
import com.ralnoro.swing.util.ActionList;
import com.ralnoro.swing.visuals.ImageIconResource;
import com.ralnoro.swing.visuals.ImageView;

import java.awt.Cursor;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ActionUIFactory implements LayoutConstants, SwingConstants
{
	private HashMap _menuBars;
	private HashMap _popupMenus;
	private HashMap _toolBars;
	private ResourceLocatorInterface _resourceLocator;
	private IconMap _iconMap;

	/**
	* Populates a menu bar with menu and menu item objects using the Actions
	* in the specified action list.
	*
	* @param	menuBar	a menu bar that should populated using the actions
	*	in the specified action list
	* @param	actionList	an action list that contains the actions that
	*	should added to the specified menu bar
	*/
	public void populateMenuBar(JMenuBar menuBar, ActionList actionList)
	{
		if (actionList == null || menuBar == null) return;

		List actions = actionList.getActions();
		int iCount = actions.size();
		for (int i = 0; i < iCount; i++)
		{
			Object action = actions.get(i);
			if (action instanceof ActionList)
			{
				menuBar.add(getMenu((ActionList)action));
			}
			else if (action instanceof Action)
			{
				menuBar.add(getMenu((Action)action));
			}
		}
	}

	/**
	* Returns the menu bar that was created from the specified action list.
	*
	* @param	actionList	the action list whose actions should be displayed
	* in the specified menu bar
	*/
	public JMenuBar getMenuBar(ActionList actionList)
	{
		if (_menuBars != null && _menuBars.containsKey(actionList))
		{
			return (JMenuBar)_menuBars.get(actionList);
		}

		JMenuBar menuBar = newMenuBar();
		populateMenuBar(menuBar, actionList);

		if (_menuBars == null) _menuBars = new HashMap();
		_menuBars.put(actionList, menuBar);

		return menuBar;
	}

	/**
	* Returns a menu that was created from the specified action list.
	*
	* @param	actionList	the action list whose actions should be displayed
	* in the specified menu
	*/
	public JMenu getMenu(ActionList actionList)
	{
		boolean addSeparator = false;
		boolean itemsAdded = false;

		JMenu menu = getMenu((Action)actionList);
		if (actionList != null)
		{
			List actions = actionList.getActions();
			ButtonGroup buttonGroup = null;
			String groupName = null;

			int iCount = actions.size();
			for (int i = 0; i < iCount; i++)
			{
				Object action = actions.get(i);
				if (action instanceof ActionList)
				{
					if (addSeparator && itemsAdded)
					{
						menu.addSeparator();
					}
					menu.add(getMenu((ActionList)action));
					addSeparator = false;
					itemsAdded = true;
				}
				else if (action instanceof Action)
				{
					if (addSeparator && itemsAdded)
					{
						menu.addSeparator();
					}
					Action a = (Action)action;
					JMenuItem item = getMenuItem(a);

					String group = (String)a.getValue("GroupName");
					if (group != null)
					{
						if (!group.equals(groupName))
						{
							groupName = group;
							buttonGroup = new ButtonGroup();
						}
						buttonGroup.add(item);
					}

					menu.add(item);
					addSeparator = false;
					itemsAdded = true;
				}
				else if (action == ActionList.SEPARATOR)
				{
					addSeparator = true;
				}
				else
				{
					throw new IllegalStateException();
				}
			}
		}

		return menu;
	}

	/**
	* Returns a menu that is represented by the specified action.
	*
	* @param	action	the action represented by the menu that should be
	* returned
	*/
	public JMenu getMenu(Action action)
	{
		JMenu menu = newMenu();
		
		loadActionResources(action);
		menu.setAction(action);

		Integer n = (Integer)action.getValue("MnemonicIndex");
		if (n != null)
		{
			menu.setDisplayedMnemonicIndex(n.intValue());
		}

		return menu;
	}

	/**
	* Populates a popup menu with menu and menu item objects using the Actions
	* in the specified action list.
	*
	* @param	popupMenu	a popup menu that should populated using the actions
	*	in the specified action list
	* @param	actionList	an action list that contains the actions that
	*	should added to the specified popup menu
	*/
	public void populatePopupMenu(JPopupMenu popupMenu, ActionList actionList)
	{
		if (actionList == null || popupMenu == null) return;

		boolean addSeparator = false;
		boolean itemsAdded = false;

		List actions = actionList.getActions();
		int iCount = actions.size();
		for (int i = 0; i < iCount; i++)
		{
			Object action = actions.get(i);
			if (action instanceof ActionList)
			{
				if (addSeparator && itemsAdded)
				{
					popupMenu.addSeparator();
				}
				popupMenu.add(getMenu((ActionList)action));
				addSeparator = false;
				itemsAdded = true;
			}
			else if (action instanceof Action)
			{
				if (addSeparator && itemsAdded)
				{
					popupMenu.addSeparator();
				}
				popupMenu.add(getMenuItem((Action)action));
				addSeparator = false;
				itemsAdded = true;
			}
			else if (action == ActionList.SEPARATOR)
			{
				addSeparator = true;
			}
			else
			{
				throw new IllegalStateException();
			}
		}
	}

	/**
	* Returns a JPopupMenu object that was created from the specified
	* action list.
	*
	* @param	actionList	the action list whose actions should be displayed
	* in the specified popup menu
	*/
	public JPopupMenu getPopupMenu(ActionList actionList)
	{
		if (_popupMenus != null && _popupMenus.containsKey(actionList))
		{
			return (JPopupMenu)_popupMenus.get(actionList);
		}

		JPopupMenu menu = newPopupMenu();
		populatePopupMenu(menu, actionList);

		if (_popupMenus == null) _popupMenus = new HashMap();
		_popupMenus.put(actionList, menu);

		return menu;
	}

	/**
	* Returns a menu item that is represented by the specified action.
	*
	* @param	action	the action represented by the menu item that should be
	* returned
	*/
	public JMenuItem getMenuItem(Action action)
	{
		loadActionResources(action);
		return newMenuItem(action);
	}

	/**
	* Populates a tool bar with button objects using the Actions
	* in the specified action list.
	*
	* @param	toolBar	a tool bar that should populated using the actions
	*	in the specified action list
	* @param	actionList	an action list that contains the actions that
	*	should added to the specified tool bar
	*/
	public void populateToolBar(JToolBar toolBar, ActionList actionList)
	{
		if (actionList == null || toolBar == null) return;

		boolean addSeparator = false;
		boolean itemsAdded = false;

		List actions = actionList.getActions();
		ButtonGroup buttonGroup = null;
		String groupName = null;

		int iCount = actions.size();
		for (int i = 0; i < iCount; i++)
		{
			Object action = actions.get(i);
			if (action instanceof ActionList)
			{
				if (addSeparator && itemsAdded)
				{
					toolBar.addSeparator();
				}
				toolBar.add(getToolBar((ActionList)action));
				addSeparator = false;
				itemsAdded = true;
			}
			else if (action instanceof Action)
			{
				if (addSeparator && itemsAdded)
				{
					toolBar.addSeparator();
				}
				Action a = (Action)action;
				AbstractButton button = getToolItem(a);
				String group = (String)a.getValue("GroupName");
				if (group != null)
				{
					if (!group.equals(groupName))
					{
						groupName = group;
						buttonGroup = new ButtonGroup();
					}
					buttonGroup.add(button);
				}
				toolBar.add(button);
				addSeparator = false;
				itemsAdded = true;
			}
			else if (action == ActionList.SEPARATOR)
			{
				addSeparator = true;
			}
			else
			{
				throw new IllegalStateException();
			}
		}
	}

	/**
	* Returns the tool bar that was created from the specified action list.
	*
	* @param	actionList	the action list whose actions should be displayed
	* in the specified tool bar
	*/
	public JToolBar getToolBar(ActionList actionList)
	{
		if (_toolBars != null && _toolBars.containsKey(actionList))
		{
			return (JToolBar)_toolBars.get(actionList);
		}

		JToolBar toolBar = newToolBar();
		populateToolBar(toolBar, actionList);

		if (_toolBars == null) _toolBars = new HashMap();
		_toolBars.put(actionList, toolBar);

		return toolBar;
	}

	/**
	* Returns a button that is represented by the specified action.
	*
	* @param	action	the action represented by the button that should be
	* returned
	*/
	public AbstractButton getButton(Action action)
	{
		loadActionResources(action);
		return newButton(action);
	}

	/**
	* Returns a tool item/button that is represented by the specified action
	*
	* @param	action	the action represented by the tool item that should be
	* returned
	*/
	public AbstractButton getToolItem(Action action)
	{
		loadActionResources(action);
		return newToolItem(action);
	}

	/**
	* Returns a task item/button that is represented by the specified action
	*
	* @param	action	the action represented by the task item that should be
	* returned
	*/
	public AbstractButton getTaskItem(Action action)
	{
		loadActionResources(action);
		return newTaskItem(action);
	}

	/**
	* Returns a shortcut item/button that is represented by the specified
	* action.
	*
	* @param	action	the action represented by the shortcut item that should be 
	* returned
	*/
	public AbstractButton getShortcutItem(Action action)
	{
		return getShortcutItem(action, false);
	}

	/**
	* Returns a shortcut item/button that is represented by the specified
	* action, using small or large icons.
	*
	* @param	action	the action represented by the shortcut item that should be 
	* returned
	* @param	smallIcons	true if the shortcut item should use small icons
	*/
	public AbstractButton getShortcutItem(Action action, boolean smallIcons)
	{
		loadActionResources(action);
		return newShortcutItem(action, smallIcons);
	}

	/**
	* Returns the action list behind the given menu bar.
	*
	* @param	menuBar	the menu bar whose action list should be returned
	*/
	public ActionList getActionList(JMenuBar menuBar)
	{
		return (ActionList)getKeyFromValue(_menuBars, menuBar);
	}

	/**
	* Returns the action list behind the given popup menu.
	*
	* @param	popupMenu	the popup menu whose action list should be returned
	*/
	public ActionList getActionList(JPopupMenu popupMenu)
	{
		return (ActionList)getKeyFromValue(_popupMenus, popupMenu);
	}

	/**
	* Returns the action list behind the given menu.
	*
	* @param	menu	the menu whose action list should be returned
	*/
	public ActionList getActionList(JMenu menu)
	{
		return (ActionList)menu.getAction();
	}

	/**
	* Returns the action behind the given menu item.
	*
	* @param	menuItem	the menu item whose action should be returned
	*/
	public Action getAction(JMenuItem menuItem)
	{
		return (Action)menuItem.getAction();
	}

	/**
	* Returns the action list behind the given tool bar.
	*
	* @param	toolBar	the tool bar whose action list should be returned
	*/
	public ActionList getActionList(JToolBar toolBar)
	{
		return (ActionList)getKeyFromValue(_toolBars, toolBar);
	}

	/**
	* Returns the action behind the given tool item/button.
	*
	* @param	toolItem	the tool item/button whose action should be returned
	*/
	public Action getAction(AbstractButton toolItem)
	{
		return (Action)toolItem.getAction();
	}

	/**
	* Returns the resource locator to be used for the resources (e.g. icons).
	*
	*/
	public ResourceLocatorInterface getResourceLocator()
	{
		return _resourceLocator;
	}

	/**
	* Returns the icon map to be used for icons.
	*
	*/
	public IconMap getIconMap()
	{
		return _iconMap;
	}

	/**
	* Sets the icon map containing icons for the application.
	*
	*/
	public void setIconMap(IconMap iconMap)
	{
		_iconMap = iconMap;
	}

	/**
	* Sets the resource locator to be used for the resources (e.g. icons).
	*
	*/
	public void setResourceLocator(ResourceLocatorInterface resourceLocator)
	{
		_resourceLocator = resourceLocator;
	}

	protected JMenuBar newMenuBar()
	{
		return new JMenuBar();
	}

	protected JPopupMenu newPopupMenu()
	{
		return new JPopupMenu();
	}

	protected JMenu newMenu()
	{
		return new JMenu();
	}

	protected JMenuItem newMenuItem(Action action)
	{
		JMenuItem menuItem;
		String type = (String)action.getValue("Type");
		if ("boolean".equals(type))
		{
			if (action.getValue("GroupName") != null)
			{
				menuItem = newRadioButtonMenuItem();
			}
			else
			{
				menuItem = newCheckBoxMenuItem();
			}

			Object obj = action.getValue("state");
			if (obj != null && obj instanceof Boolean)
			{
				menuItem.setSelected(((Boolean)obj).booleanValue());
			}
			else
			{
				menuItem.setSelected(false);
			}
			action.addPropertyChangeListener(new ButtonStateListener(menuItem, action));
		}
		else
		{
			menuItem = newMenuItem();
		}
		
		loadActionResources(action);
		menuItem.setAction(action);

		Integer n = (Integer)action.getValue("MnemonicIndex");
		if (n != null)
		{
			menuItem.setDisplayedMnemonicIndex(n.intValue());
		}
		menuItem.setAccelerator((KeyStroke)action.getValue("AcceleratorKey"));

		menuItem.setToolTipText(null);

		return menuItem;
	}

	protected JMenuItem newMenuItem()
	{
		return new JMenuItem();
	}

	protected JMenuItem newCheckBoxMenuItem()
	{
		return new JCheckBoxMenuItem();
	}

	protected JMenuItem newRadioButtonMenuItem()
	{
		return new JRadioButtonMenuItem();
	}

	protected JToolBar newToolBar() 
	{
		JToolBar t = new JToolBar();

		t.setFloatable(false);

		t.setRollover(true);
		return t;
	}

	protected AbstractButton newTaskItem(Action action)
	{
		AbstractButton button = newToolItem(action);
		Object obj = action.getValue("LongName");
		if (obj != null)
		{
			button.setText((String)obj);
		}
		else
		{
			button.setText((String)action.getValue("Name"));
		}
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setHorizontalAlignment(LEFT);
		button.setBorder(null);
		button.setMnemonic(0);
		button.setMargin(new Insets(0, 5, 0, 5));
		return button;
	}

	protected AbstractButton newToolItem(Action action)
	{
		AbstractButton button;
		String type = (String)action.getValue("Type");
		if ("boolean".equals(type))
		{
			if (action.getValue("GroupName") != null)
			{
				button = newRadioButton();
			}
			else 
			{
				button = newCheckBox();
			}

			Object obj = action.getValue("state");
			if (obj != null && obj instanceof Boolean)
			{
				button.setSelected(((Boolean)obj).booleanValue());
			}
			action.addPropertyChangeListener(new ButtonStateListener(button, action));
		}
		else
		{
			button = newButton();
		}

		button.setMargin(EMPTY_INSETS);
		button.setRolloverEnabled(true);
		button.setAction(action);

		Integer n = (Integer)action.getValue("MnemonicIndex");
		if (n != null)
		{
			button.setDisplayedMnemonicIndex(n.intValue());
		}
		return button;
	}

	protected AbstractButton newButton(Action action)
	{
		AbstractButton button;
		String type = (String)action.getValue("Type");
		if ("boolean".equals(type))
		{
			button = newToggleButton();

			Object obj = action.getValue("state");
			if (obj != null && obj instanceof Boolean)
			{
				button.setSelected(((Boolean)obj).booleanValue());
			}
			action.addPropertyChangeListener(new ButtonStateListener(button, action));
		}
		else
		{
			button = newButton();
		}

		button.setAction(action);

		Integer n = (Integer)action.getValue("MnemonicIndex");
		if (n != null)
		{
			button.setDisplayedMnemonicIndex(n.intValue());
		}	
		return button;
	}

	protected AbstractButton newButton()
	{
		return new JButton();
	}
	
	protected AbstractButton newCheckBox()
	{
		return new JCheckBox();
	}
	
	protected AbstractButton newRadioButton()
	{
		return new JRadioButton();
	}
	
	protected AbstractButton newToggleButton()
	{
		return new JToggleButton();
	}
	
	protected AbstractButton newShortcutItem(Action action)
	{
	    return newShortcutItem(action, false);
	}
	
	protected AbstractButton newShortcutItem(Action action, boolean smallIcons)
	{
        AbstractButton button = newButton();
        button.setMargin(EMPTY_INSETS);
        button.setAction(action);
        button.setMnemonic(0);
        button.setRolloverEnabled(true);
        
        // large icon layout: text centered below the icon
        if (!smallIcons)
        {
	        button.setHorizontalTextPosition(CENTER);
	        button.setVerticalTextPosition(BOTTOM);
	        button.setMargin(new Insets(0, 3, 0, 3));
	        Object obj = action.getValue("LargeIcon");
	        if (obj != null)
	        {
	            button.setIcon((Icon)obj);
	        }
        }
       
		return button;
	}

	private Object getKeyFromValue(HashMap map, Object value)
	{
		if (map == null) return null;
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext())
		{
			Object key = keys.next();
			if (map.get(key) == value)
			{
				return key;
			}
		}
		return null;
	}

	public void loadActionResources(Action action)
	{
		loadIcon(action, "SmallIcon", "SmallIconName");
		loadIcon(action, "LargeIcon", "LargeIconName");
	}

	private void loadIcon(Action action, String iconProperty, String iconNameProperty)
	{
		if (action.getValue(iconProperty) == null)
		{
			String iconName = (String)action.getValue(iconNameProperty);
			if (iconName != null)
			{
				if (getIconMap() != null)
				{
					action.putValue(iconProperty, getIconMap().getIcon(iconName));
				}
				else if (getResourceLocator() != null)
				{
					ResourceLocatorInterface resourceLocator = getResourceLocator();
					resourceLocator.setResourceName(iconName);
					action.putValue(iconProperty, new ImageIconResource(resourceLocator));
				}
				else
				{
					action.putValue(iconProperty, new ImageView(iconName));
				}
			}
		}
	}

	/* This inner class exists to remedy the memory leak with PropertyChangeListeners
	attached to Actions not being removed from the listener list when the Component hosting
	the Action and its listener is garbage collected.*/

	class ButtonStateListener implements PropertyChangeListener
	{
		private WeakReference _target;
		private Action _action;

		public ButtonStateListener(AbstractButton target, Action action)
		{
			setTarget(target);
			_action = action;
		}

		public void setTarget(AbstractButton target)
		{
			//loop through the ButtonStateListeners created for other Buttons previously
			//	and remove them from the Actions for which they were listener.  If
			//	an Action is not null, its ButtonStateListener will definitely not
			//	be garbage collected.
			if (REFERENCE_QUEUE == null) REFERENCE_QUEUE = new ReferenceQueue();
			OwnedWeakReference ref;
			while ((ref = (OwnedWeakReference)REFERENCE_QUEUE.poll()) != null)
			{
				ButtonStateListener oldPCL = (ButtonStateListener)ref.getOwner();
				Action oldAction = oldPCL.getAction();
				if (oldAction != null)
				{
					oldAction.removePropertyChangeListener(oldPCL);
				}
			}

			_target = new OwnedWeakReference(target, REFERENCE_QUEUE, this);
		}

		public AbstractButton getTarget()
		{
			return (AbstractButton)_target.get();
		}

		public Action getAction()
		{
			return _action;
		}

		public void propertyChange(PropertyChangeEvent event)
		{
			AbstractButton button = getTarget();
			if (button == null) return;

			if ("state".equals(event.getPropertyName()))
			{
				Boolean b = (Boolean)event.getNewValue();
				if (b != null) button.setSelected(b.booleanValue());
			}
		}
	}

	private static ReferenceQueue REFERENCE_QUEUE;
	class OwnedWeakReference extends WeakReference
	{
		private Object _owner;

		public OwnedWeakReference(Object target, ReferenceQueue queue, Object owner)
		{
			super(target, queue);
			_owner = owner;
		}

		public Object getOwner()
		{
			return _owner;
		}
	}
}
