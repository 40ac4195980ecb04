package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.wizard.WizardPageInterface;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * BaseWizardPage is the base class for all wizard pages.
 * 
 * @see Wizard
 * @see WizardPageInterface
 * @see WizardPageDeck
 */
public class BaseWizardPage extends JPanel implements WizardPageInterface {
	protected boolean isNextEnabled = true;
	protected boolean isBackEnabled = true;
	protected Wizard wizard;
	protected String pageInfo;
	protected String image;
	/** map of button command to button enabled state. */
	private Map buttonStateMap;

	/**
	 * Create a wizard page.
	 *
	 * @param wizard wizard that will contain the page.
	 */
	public BaseWizardPage(Wizard wizard) {
		this(wizard, "");
	}

	/**
	 * Create a wizard page and set its initial page information text.
	 *
	 * @param wizard
	 *            wizard that will contain the page.
   * @param pageInfo
   *            Initial value for the information presented to the user as they
   *            interact with the wizard via this page.
	 */
	public BaseWizardPage(Wizard wizard, String pageInfo) {
		this.wizard = wizard;
		setPageInfo(pageInfo);
		setStatusImage(wizard.getDefaultImage());
		buttonStateMap = new HashMap();
	}

	/**
	 * Gets the page information.
	 *
	 * @return the page information.
	 */
	public String getPageInfo() {
		return pageInfo;
	}

	/**
	 * Set the page information.
	 *
	 * @param description The description of the wizard page.
	 */
	public void setPageInfo(String description) {
		pageInfo = description;
	}

	/**
	 * Returns true if the button should be enabled for this page.
	 *
	 * @param actionCommand The constant from ButtonNavigationPanel, which identifies the button.
	 * @return true if the button should be enabled, false if it should be disabled.
	 */
	public boolean isButtonEnabled(String actionCommand) {
		if (actionCommand.equals(ButtonNavigationPanel.NEXT_FINISH_COMMAND)) {
			return isNextEnabled;
		} else if (actionCommand.equals(ButtonNavigationPanel.BACK_COMMAND)) {
			return isBackEnabled;
		} else if (buttonStateMap.containsKey(actionCommand)) {
			return ((Boolean) buttonStateMap.get(actionCommand)).booleanValue();
		} else {
			return true;
		}
	}

	/**
	 * Set the enabled state of the button identified by the action command
	 * for this page.
	 *
	 * @param actionCommand The constant from ButtonNavigationPanel, which identifies the button.
	 * @param isEnabled True if the button should be enabled.
	 */
	public void setButtonEnabled(String actionCommand, boolean isEnabled) {
		if (actionCommand.equals(ButtonNavigationPanel.NEXT_FINISH_COMMAND)) {
			isNextEnabled = isEnabled;
		} else if (actionCommand.equals(ButtonNavigationPanel.BACK_COMMAND)) {
			isBackEnabled = isEnabled;
		} else {
			Boolean value = isEnabled ? Boolean.TRUE : Boolean.FALSE;
			buttonStateMap.put(actionCommand, value);
		}
	}

	// methods from WizardPageInterface
	/**
	 * @param direction int a direction constant defined in WizardPageDeck.
	 * @see com.ralnoro.swing.visuals.wizard.WizardPageInterface
	 */
	public void showPage(int direction) {
	}

	/**
	 * @param direction int a direction constant defined in WizardPageDeck.
	 * @return true if processing completes successfully and allows the
	 *         wizard to change the active page.
	 * @see com.ralnoro.swing.visuals.wizard.WizardPageInterface
	 */
	public boolean hidePage(int direction) {
		return true;
	}

	/**
	 * @see com.ralnoro.swing.visuals.wizard.WizardPageInterface
	 */
	public void cleanup() {
	}

	/**
	 * @see com.ralnoro.swing.visuals.wizard.WizardPageInterface
	 */
	public String getStatusImage() {
		return image;
	}

	/**
	 * Set the status image.
	 *
	 * @param imageSource URL of the image file.
	 */
	public void setStatusImage(String imageSource) {
		image = imageSource;
	}

} // BaseWizardPage
