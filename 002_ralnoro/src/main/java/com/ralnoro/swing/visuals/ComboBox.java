package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The JFC (swing) combo box does not provide the following features needed by the SAS environment.
 * 
 * 1. Tool tips for like expanded display of selection items. 
 * 2. Differentiated display vs. set value. 
 * For example, URL support: display "CNN" for "http://www.cnn.com" item value in list box, but also set value for reference.
 * 3. A separator that sits in the box pulldown list.
 * 
 */

@SASScope("ALL")
public class ComboBox extends JComboBox implements ValueInterface {
	
	// if there is no displayName, use menuitem/value 
	protected HashMap displayNameMap;
	protected HashMap toolTipMap;

	// sentinel value for getting a separator
	public static String SEPARATOR = "SEPARATOR";

	// last selected item, restored when a Window item is chosen
	protected Object previousSelection;
	
	public ComboBox() {
		super();
		init();
	}

	public ComboBox(final Object[] items) {
		super(items);
		init();
	}

	public ComboBox(final Vector items) {
		super(items);
		init();
	}

	public ComboBox(final ComboBoxModel aModel) {
		super(aModel);
		init();
	}
	
	protected void init() {
		displayNameMap = new HashMap();
		toolTipMap = new HashMap();
		setRenderer(new ComboBoxRenderer());
		/**
		 * If a user chooses an item that extends Window, this forces that window to be shown,
		 * and reverts back to previousSelection as the item. Needed for ItemListener firing.
		 */
		final ComboBox comboBox = this;
		addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent event) {
				if (event.getStateChange() ==  ItemEvent.SELECTED) {
					final Object selectedItem = event.getItem();
					if (selectedItem instanceof Window) {
						comboBox.setSelectedItem(previousSelection);
						alignAndShowWindow((Window) selectedItem);
					} else {
						previousSelection = selectedItem;
					}
				}
			}
		});
		updateComboBoxEditor();
	}
	
	/**
	 * Keep PLAF information for combo box editor up-to-date.
	 */
	@SASScope
	public void updateUI() {
		super.updateUI();
		updateComboBoxEditor();
	}
	
	/**
	 * Installs an editor for the current look and feel that shows display names instead of item values.
	 */

	private void updateComboBoxEditor() {
		LookAndFeel lnf = UIManager.getLookAndFeel();
		if (lnf instanceof MetalLookAndFeel) {
			setEditor(new MetalComboBoxEditor(this.displayNameMap));
		} else {
			setEditor(new ComboBoxEditor(this.displayNameMap));
		}
	}
	
	/**
	 * Aligns and shows the window.
	 */
	protected void alignAndShowWindow(final Window window) {
		window.pack();
		Util.alignWindow(window, this, 4, -1);
		window.show();
	}

	/**
	 * Space toggles the popup, the down arrow opens it and ALT+up arrow closes it.
	 * @param event The keyboard event.
	 */
	protected void processComponentKeyEvent(final KeyEvent event) {
		if (event.getID() ==  KeyEvent.KEY_PRESSED) {
			if ((event.getKeyCode() ==  KeyEvent.VK_SPACE)) {
				setPopupVisible(!this.isPopupVisible());  
			}
			if ((event.getKeyCode() ==  KeyEvent.VK_DOWN) && !isPopupVisible()) {
				setPopupVisible(true);  
				return;
			}
			if ((event.getKeyCode() ==  KeyEvent.VK_UP) && ((event.getModifiers() & KeyEvent.ALT_MASK) > 0)) {
				if (isPopupVisible()) {
					setPopupVisible(false);
					return;
				}
			}
		}
		super.processComponentKeyEvent(event);
	}

	@SASScope
	public void addItem(final Object anObject) {
		super.addItem(anObject);
	}

	/**
	 * Adds an interned item in the tool tip map. 
	 * If the tool tip is null, then an entry for the item is not added in the map
	 * @param anObject list item.
	 * @param theToolTip tool tip for list item.
	 */
	
	public void addItem(final Object anObject, final String theToolTip) {
		super.addItem(anObject);
		if (theToolTip != null) {
			toolTipMap.put(anObject, theToolTip);	
		}
	}

	/**
	 * Adds an interned item with a tool tip.
	 * If the tool tip is null, then an entry for the item is not added in the tool tip map.
	 * @param anObject list item.
	 * @param theToolTip tool tip for a list item. 
	 * @param theDisplayName to display in list when different from value.
	 */
	
	@SASScope
	public void addItem(final Object anObject, final String theToolTip, final String theDisplayName) {
		super.addItem(anObject);
		if (theToolTip != null) {
			toolTipMap.put(anObject, theToolTip);
		}
		if (theDisplayName != null) {
			displayNameMap.put(anObject, theDisplayName);
		}
	}

	@SASScope
	public int getItemIndex(final Object anObject){
		final int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) { 
			if (getItemAt(i).equals(anObject)) {
				return i;
			}
		}
		return -1;
	}
	

	/**
	 * This is a workaround for returning a tool tip text for selected item. 
	 */
	@SASScope
	protected class ComboBoxRenderer extends BasicComboBoxRenderer {
		
		JSeparator separator;
		
		public ComboBoxRenderer() {
			super();
			separator = new JSeparator(SwingConstants.HORIZONTAL);
		}

		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {

			String str = (value == null) ? "" : value.toString();
			
			if (SEPARATOR.equals(str)){
				return separator;
			}
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				if (-1 < index) {
					String toolTip = null;
					if (! toolTipMap.isEmpty()) {
						toolTip = (String) toolTipMap.get(value);
					}
					if (toolTip != null) {
						list.setToolTipText(toolTip);
					} else {
						list.setToolTipText(null);
					}
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			String name = null;
			if (! displayNameMap.isEmpty()) {
				name = (String) displayNameMap.get(value);
			}
			if (name != null) {
				setText(name);
			} else {
				setText(str);
			}
			return this;
		}
	}
	

	/**
	 * An editor that shows the display name of an item when one is set.
	 */
	
	@SASScope
	protected class ComboBoxEditor extends BasicComboBoxEditor {
		
		HashMap displayNameMap; 

		public ComboBoxEditor(final HashMap displayNameMap) {
			super();
			this.displayNameMap = displayNameMap;
		}
		
		public void setItem(final Object item) {
			String name = null;
			name  = (String) displayNameMap.get(item);
			if (name != null) {
				super.setItem(name);
			} else {
				super.setItem(item);
			}
		}
	}
	
	@SASScope
	protected class MetalComboBoxEditor extends javax.swing.plaf.metal.MetalComboBoxEditor {
			
			HashMap displayNameMap; 

			public MetalComboBoxEditor(final HashMap displayNameMap ) {
				super();
				this.displayNameMap = displayNameMap;

			}
			
			public void setItem(final Object item) {
				String name = null;
				name  = (String) displayNameMap.get(item);
				if (name != null) {
					super.setItem(name);
				} else {
					super.setItem(item);
				}
			}
		}
	
	///////////////////////////////////////////////////////////////////////////
	// ValueInterface methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Return the value set in the combo box editor, or the selected item when the box is not editable.
	 */
	@SASScope
	public Object getValue() {
		if (isEditable() && getEditor() != null) {
			return getEditor().getItem();
		} else {
			return getSelectedItem();
		}
	}

	/**
	 * Sets the value of this ComboBox by selecting the given item.
	 * 
	 * @param anObject the item to select
	 */
	@SASScope
	public void setValue(final Object anObject) {
		setSelectedItem(anObject);
	}

	/**
	 * Sets the selected index in the combo box.
	 * @param anIndex the selection index.
	 */
	@SASScope
	public void setSelectedIndex(int anIndex) {
		// if we are trying to set the index on a separator
		int lastSelectedIndex = getSelectedIndex();
		int dir = (lastSelectedIndex > anIndex)?-1:1; 
				
		while (anIndex >= 0 && SEPARATOR.equals(getItemAt(anIndex))){
				if (anIndex < getItemCount() -1)
					anIndex += dir;
				else if (anIndex == getItemCount() -1)
					anIndex = 0;
		}
		
		super.setSelectedIndex(anIndex);
	}
	
}
