package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.swing.visuals.wizard.ButtonLayout;
import com.ralnoro.swing.visuals.wizard.WizardPageInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * <code>ButtonNavigationPanel</code> provides a set of push buttons which
 * allow the user to navigate through the wizard. Typically on the bottom of the
 * wizard.
 *
 * @see Wizard
 */
public class ButtonNavigationPanel extends JPanel implements ActionListener {
    /** resource bundle key to look up string resources for this class. */
    public static final String RB_KEY = "ButtonNavigationPanel.";

    protected WizardPageDeck deck;

    /** Action command for the ButtonNavigationPanel. */
    public static final String ACTION_COMMAND = "ActionCommand";

    /** Action command for the next/finish button. */
    public static final String NEXT_FINISH_COMMAND = "Next/Finish";

    /** Action command for the back button. */
    public static final String BACK_COMMAND = "Back";

    /** Action command for the cancel button. */
    public static final String CANCEL_COMMAND = "Cancel";

    /** Action command for the Help button. */
    public static final String HELP_COMMAND = "Help";

    /** Action command for the Finish button. */
    public static final String FINISH_COMMAND = "Finish";

    protected ButtonLayout layout;

    /**
     * Create the Button NavigationPanel, typically handled by the wizard.
     *
     * @param deck WizardPageDeck used for navigating through the deck.
     */
    public ButtonNavigationPanel(WizardPageDeck deck, String[] buttonText, String[] actionCommand, Object[] constraint) {
        this.deck = deck;
        createVisuals(buttonText, actionCommand, constraint);
    }

    /**
     * Create the Button NavigationPanel, typically handled by the wizard. This
     * method contains all the default buttons for the wizard, next, back, cancel, and help.
     *
     * @param deck WizardPageDeck used for navigating through the deck.
     */
    public ButtonNavigationPanel(WizardPageDeck deck) {
        this(deck,
           new Action[] {
               deck.wizard.getBackAction(),
               deck.wizard.getNext_FinishAction(),
               deck.wizard.getCancelAction(),
               deck.wizard.getHelpAction()
        },
        new Object[] {
                new Integer(0),
                new Integer(30),
                new Integer(10),
                new Integer(15)
        });
    }

    public ButtonNavigationPanel(WizardPageDeck deck, Action[] actions, Object[] constraints) {
        this.deck = deck;
        createVisuals(actions, constraints);
    }

    /**
     * Adds the given button to the end of the button panel.
     *
     * @param buttonText
     *            The display string for this button.
     * @param actionCommand
     *            The string identifier for this buttons action command.
     * @param constraint
     *            Button grouping constraint for this button.
     */
    public void addButton(String buttonText, String actionCommand, Object constraint) {
        addButton(buttonText, actionCommand, constraint, -1);
    }

    /**
     * Adds the given button to a <code>ButtonNavigationPanel</code> at the
     * given position.
     *
     * @param buttonText
     *            The display string for this button.
     * @param actionCommand
     *            The string identifier for this buttons action command.
     * @param constraint
     *            Button grouping constraint for this button.
     * @param index
     *            The display order of this button, with an index of zero
     *            being the first button.
     * @see javax.swing.JComponent#addImpl
     */
    public void addButton(String buttonText, String actionCommand, Object constraint, int index) {
        JButton newButton = createButton(buttonText, actionCommand);
        add(newButton, constraint, index);
        enableButtons();
    }

    /**
     * Adds the given button to the end of the button panel.
     *
     * @param a
     *            The action associated with this button.
     * @param constraint
     *            Button grouping constraint for this button.
     */
    public void addButton(Action a, Object constraint) {
        addButton(a, constraint, -1);
    }

    /**
     * Adds the given button to a <code>ButtonNavigationPanel</code> at the
     * given position.
     *
     * @param a
     *            The action associated with this button.
     * @param constraint
     *            Button grouping constraint for this button.
     * @param index
     *            The display order of this button, with an index of zero
     *            being the first button.
     * @see javax.swing.JComponent#addImpl
     */
    public void addButton(Action a, Object constraint, int index) {
        JButton newButton = createButton(a);
        add(newButton, constraint, index);
        enableButtons();
    }

    /**
     * Removes the button with the given action command from the button panel.  If
     * no button is found, then the panel is unchanged.
     *
     * @param actionCommand
     *            The string identifier for this buttons action command.
     */
    public void removeButton(String actionCommand) {
        JButton button = getButton(actionCommand);
        if (button != null) {
            button.removeActionListener(this);
            button.removeActionListener(button.getAction());
            remove(button);
            repaint();
        }
    }

    /**
     * Gets a reference to a particular button.
     *
     * @param actionCommand
     *            The identifier for this button.
     * @return the button associated with the identifier.
     */
    public JButton getButton(String actionCommand) {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            JButton c =(JButton)getComponent(i);
            if (c.getActionCommand().equals(actionCommand))
                return c;
        }
        return null;
    }

    /**
     * Create a button with the given label and action command.
     *
     * @param buttonText Label text of the button, including its mnemonic.
     * @param actionCommand Action command of the button.
     * @return Button
     */
    protected JButton createButton(String buttonText, String actionCommand) {
        JButton button = new JButton();
        Util.configureMnemonicForButton(button, buttonText);
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        return button;
    }

    /**
     * Create a button using the supplied action.
     *
     * @param a Action associated with the button.
     * @return Button
     */
    protected JButton createButton(Action a) {
        JButton button = new JButton(a);
        String actionCommand = (String)a.getValue(ACTION_COMMAND);
        if (actionCommand != null)
          button.setActionCommand(actionCommand);
        else
          button.setActionCommand((String) a.getValue(Action.NAME));
        return button;
    }

    /**
     * Set the enable state on the buttons which are protected by the wizard.
     */
    public void enableButtons() {
        String currentPageName = deck.getCurrentPageName();

        if (currentPageName != null) {
            WizardPageInterface currentPage = deck.getPage(currentPageName);

            int n = getComponentCount();
            for (int i = 0; i < n; i++) {
                JButton b =(JButton)getComponent(i);
                Action action = b.getAction();
                if (action != null)
                  b.setEnabled(currentPage.isButtonEnabled(b.getActionCommand()) && action.isEnabled());
                else
                  b.setEnabled(currentPage.isButtonEnabled(b.getActionCommand()));
            }
            if (deck.getCurrentPageName() == deck.getFirstPageName())
                getButton(BACK_COMMAND).setEnabled(false);

            JButton nextFinish = getButton(NEXT_FINISH_COMMAND);
            Action action = nextFinish.getAction();
            if (deck.getCurrentPageName() == deck.getLastPageName()) {
                boolean hasFinishButton = false;
                for (int i = 0; i < this.getComponentCount() ; i++) {
                    JButton tmpB =(JButton)getComponent(i);
                    if (tmpB.getActionCommand() == FINISH_COMMAND) {
                        hasFinishButton = true;
                        nextFinish.setEnabled(false);
                        break;
                    }
                }
                if (hasFinishButton == false) {
                    String userButtonText = RB.getStringResource(RB_KEY, "finish.txt");
                    if (action != null) {
                        Util.setLabelAndMnemonicOnAction(action, userButtonText);
                    } else {
                        Util.configureMnemonicForButton(nextFinish, userButtonText);
                    }
                }
            } else {
                String userButtonText = RB.getStringResource(RB_KEY, "next.txt");
                if (!nextFinish.getText().equals(userButtonText)) {
                    if (action != null) {
                        Util.setLabelAndMnemonicOnAction(action, userButtonText);
                    } else {
                        Util.configureMnemonicForButton(nextFinish, userButtonText);
                    }
                }
            }
        }
    }

    /**
     * Handle button actions.
     *
     * @param e the action event of the pressed button.
     */
    public void actionPerformed(ActionEvent e) {
        WizardPageInterface currentPage = deck.getPage(deck.getCurrentPageName());
        boolean proceed;

        if (e.getActionCommand().equals(BACK_COMMAND)) {
            proceed = currentPage.hidePage(1);
            if (proceed)
                deck.showPage(deck.getPreviousPageName(), 2);
        } else if (e.getActionCommand().equals(NEXT_FINISH_COMMAND)) {
            proceed = currentPage.hidePage(2);
            if (proceed) {
                if (deck.getCurrentPageNumber() == deck.getPageCount())
                    deck.wizard.handleButtonCommand(e.getActionCommand());
                else
                    deck.showPage(deck.getNextPageName(), 1);
            }
        } else if (e.getActionCommand().equals(FINISH_COMMAND)) {
            proceed = currentPage.hidePage(2);
            if (proceed)
                deck.wizard.handleButtonCommand(e.getActionCommand());
        } else {
            deck.wizard.handleButtonCommand(e.getActionCommand());
        }
    }

    /**
     * Creates the <code>ButtonLayout</code> used by this
     * <code>ButtonNavigationPanel</code>.
     */
    public void createLayout() {
        layout = new ButtonLayout();
        layout.setJustification(2);
        this.setLayout(layout);
    }

    /**
     * Create the given buttons for the wizard navigation panel.
     *
     * @param buttonText String[] label text of the buttons.
     * @param actionCommand String[] text for the action command fields.
     * @param constraint Integer[] ButtonLayout constraint constants.
     */
    public void createVisuals(String[] buttonText, String[] actionCommand, Object[] constraint) {
        int ii;

        createLayout();
        for (ii = 0; ii < buttonText.length; ii++) {
            addButton(buttonText[ii], actionCommand[ii], constraint[ii]);
        }
    }

    /**
     * Create buttons for the given actions in the wizard navigation panel.
     *
     * @param actions Action[] actions of the buttons.
     * @param constraints Integer[] ButtonLayout constraint constants.
     */
    public void createVisuals(Action[] actions, Object[] constraints) {
        int ii;

        createLayout();
        for (ii = 0; ii < actions.length; ii++) {
            addButton(actions[ii], constraints[ii]);
        }
    }
}
