package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.wizard.WizardPageInterface;
import com.ralnoro.visuals.Resources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * A wizard: pages shown one at a time with Back, Next (Finish on the last page),
 * Cancel and Help buttons, and the page's status image at the left. When the user
 * finishes, cancels or asks for help, the wizard's action listeners hear the
 * command ("Finish", "Cancel", "Help").
 */
public class Wizard extends JPanel
{
    protected WizardPageDeck deck;
    /** The button row; the wizard's actions pass their events to it. */
    protected ButtonNavigationPanel buttonPanel;
    protected JLabel statusImage;
    protected JLabel pageInfo;
    protected String defaultImage;
    protected Action backAction;
    protected Action nextFinishAction;
    protected Action cancelAction;
    protected Action helpAction;
    protected EventListenerList listeners = new EventListenerList();

    public Wizard()
    {
        this(null);
    }

    /**
     * @param defaultImage the name of the image shown beside pages that have none
     */
    public Wizard(String defaultImage)
    {
        this.defaultImage = defaultImage;
        backAction = new BackAction(this);
        nextFinishAction = new Next_FinishAction(this);
        cancelAction = new CancelAction(this);
        helpAction = new HelpAction(this);
        statusImage = new JLabel();
        statusImage.setVerticalAlignment(SwingConstants.TOP);
        pageInfo = new JLabel();
        deck = new WizardPageDeck(this);
        // Built after the deck, so buttonPanel is still null if the deck calls pageChanged while
        // it is being constructed; pageChanged checks for that.
        buttonPanel = new ButtonNavigationPanel(deck);

        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.add(pageInfo, BorderLayout.NORTH);
        center.add(deck, BorderLayout.CENTER);
        add(statusImage, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttonPanel, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public WizardPageDeck getPageDeck()
    {
        return deck;
    }

    public ButtonNavigationPanel getButtonPanel()
    {
        return buttonPanel;
    }

    public void addPage(String name, WizardPageInterface page)
    {
        deck.addPage(name, page);
    }

    public String getDefaultImage()
    {
        return defaultImage;
    }

    public Action getBackAction()
    {
        return backAction;
    }

    public Action getNext_FinishAction()
    {
        return nextFinishAction;
    }

    public Action getCancelAction()
    {
        return cancelAction;
    }

    public Action getHelpAction()
    {
        return helpAction;
    }

    /** Called by the deck when another page shows: updates the image, the text and the buttons. */
    protected void pageChanged()
    {
        WizardPageInterface page = deck.getPage(deck.getCurrentPageName());
        String image = (page == null) ? null : page.getStatusImage();
        // No current page, or a page without an image, falls back to defaultImage. An empty name,
        // from the page or the default, shows no icon.
        if (image == null) {
            image = defaultImage;
        }
        Icon icon = (image == null || image.length() == 0) ? null : Resources.getImageIcon(image);
        statusImage.setIcon(icon);
        pageInfo.setText((page == null || page.getPageInfo() == null) ? "" : page.getPageInfo()); //$NON-NLS-1$
        if (buttonPanel != null) {
            buttonPanel.enableButtons();
        }
        revalidate();
        repaint();
    }

    /**
     * Handles the commands the buttons do not handle themselves: finishing and
     * cancelling end the wizard (the pages clean up), help is passed on.
     */
    public void handleButtonCommand(String command)
    {
        boolean ends = ButtonNavigationPanel.NEXT_FINISH_COMMAND.equals(command)
            || ButtonNavigationPanel.FINISH_COMMAND.equals(command)
            || ButtonNavigationPanel.CANCEL_COMMAND.equals(command);
        // Listeners hear "Finish" whether the Next/Finish button or the Finish button was pressed.
        String fired = ButtonNavigationPanel.NEXT_FINISH_COMMAND.equals(command) ? ButtonNavigationPanel.FINISH_COMMAND : command;
        // Listeners run before any page is cleaned up.
        fireActionPerformed(fired);
        if (ends) {
            List names = deck.getPageNames();
            // Every page in the deck is cleaned up, shown or not, so getPage must return a page
            // for each listed name.
            for (int i = 0; i < names.size(); i++) {
                deck.getPage((String) names.get(i)).cleanup();
            }
        }
    }

    public void addActionListener(ActionListener l)
    {
        listeners.add(ActionListener.class, l);
    }

    protected void fireActionPerformed(String command)
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        // getListeners returns a new array, so listeners added or removed during dispatch take
        // effect only from the next event.
        ActionListener[] l = listeners.getListeners(ActionListener.class);
        for (int i = 0; i < l.length; i++) {
            l[i].actionPerformed(e);
        }
    }
}
