package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * This is an abstract class which gives a way to override the <tt>JPopupMenu</tt>
 * that displays any combo box list style.
 * <p>
 * This class is equivalent to the <tt>ComboBox</tt> at an initialization 
 * level. The difference is the means in which the <tt>ComboPopup</tt>s
 * are generated at run-time.
 * <p>
 * In order to fully implement this, the implementor must provide an override
 * for <tt>createPopup()</tt>. The method is called by the combo box UI
 * installed for the current PLAF. The UI is updated during 
 * the <tt>updateUI()</tt> method.
 */
@SASScope
public abstract class ComponentComboBox extends ComboBox {

	// grab the key from here
	public static final String RB_KEY = "ComponentComboBox.";
	
	/**
	 * Simple Constructor.
	 */
	public ComponentComboBox() {
		super();
	}

	/**
	 * Constructor that sends initialization to superclass based
	 * on a <tt>ComboBoxModel</tt>.
	 * 
	 * @param aModel the model for the combo box.
	 */
	public ComponentComboBox(final ComboBoxModel aModel) {
		super(aModel);
	}

	/**
	 * Constructor that sends initialization to superclass based
	 * on an <tt>Object[]</tt>.
	 * 
	 * @param items the list of items for the combo box.
	 */
	public ComponentComboBox(final Object[] items) {
		super(items);
	}

	/**
	 * Constructor that sends initialization to superclass based
	 * on a <tt>Vector</tt>.
	 * 
	 * @param items the list of items for the combo box.
	 */
	public ComponentComboBox(final Vector items) {
		super(items);
	}
	
	/**
	 * Sets the UI based on the name of the current LAF.
	 */
	public void updateUI() {
		// Compares the look and feel's display name exactly and case-sensitively; any name other
		// than the three listed gets the Basic UI, so a new look and feel still receives a UI that
		// takes its popup from createPopup.
		LookAndFeel lnf = UIManager.getLookAndFeel();
		String lnfName = lnf.getName();
		ComboBoxUI uiCombo;
		
		if (lnfName.equals("Metal")) {
			uiCombo = new MetalComponentComboBoxUI(this);
		}else if (lnfName.equals("Windows")) {
			uiCombo = new WindowsComponentComboBoxUI(this);
		}else if (lnfName.equals("CDE/Motif")) {
			uiCombo = new MotifComponentComboBoxUI(this);
		}
		else {
			uiCombo = new BasicComponentComboBoxUI(this);
		}
		
		// Running this again after a look-and-feel change installs a fresh UI, which asks
		// createPopup for a new popup instead of keeping the old one.
		setUI(uiCombo);
	}
	
	/**
	 * An abstract method that is overriden to
	 * generate a the <tt>ComboPopup</tt> implementation
	 * based on the current LAF.
	 * 
	 * @return the popup component for the current combo.
	 */
	protected abstract ComboPopup createPopup();
	
	 /**
	  * Metal UI that takes its popup from the combo box.
	  */
	 @SASScope
	 class MetalComponentComboBoxUI extends MetalComboBoxUI {
		private ComponentComboBox combo;

		/**
		 * The combo is passed in explicitly, and createPopup is forwarded to that combo.
		 */
		public MetalComponentComboBoxUI(ComponentComboBox combo) {
			super();
			this.combo = combo;
		}
		
		protected ComboPopup createPopup() {
			// Every UI built in updateUI forwards here, so the subclass's createPopup decides the
			// popup under every look and feel.
			return combo.createPopup();
		}
	 }
	 
	 /**
	  * Basic UI that takes its popup from the combo box.
	  */
	 @SASScope
	 class BasicComponentComboBoxUI extends BasicComboBoxUI {
		 private ComponentComboBox combo;

		 public BasicComponentComboBoxUI(ComponentComboBox combo) {
			super();
			this.combo = combo;
		}

		protected ComboPopup createPopup() {
			 return combo.createPopup();
		 }	
	 }

	 /**
	  * UI for the Windows LAF that takes its popup from the combo box.
	  */
	 @SASScope
	 class WindowsComponentComboBoxUI extends BasicComboBoxUI {
		 private ComponentComboBox combo;

		 public WindowsComponentComboBoxUI(ComponentComboBox combo) {
			super();
			this.combo = combo;
		}

		protected ComboPopup createPopup() {
			 return combo.createPopup();
		 }	
	 }

	 /**
	  * UI for the Motif LAF that takes its popup from the combo box.
	  */
	 @SASScope
	 class MotifComponentComboBoxUI extends BasicComboBoxUI {
		 private ComponentComboBox combo;

		 public MotifComponentComboBoxUI(ComponentComboBox combo) {
			super();
			this.combo = combo;
		}

		protected ComboPopup createPopup() {
			 return combo.createPopup();
		 }	
	 }

}
