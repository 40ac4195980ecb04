package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.wizard.WizardPageInterface;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The pages of a {@link Wizard}, shown one at a time in the order they were added.
 */
public class WizardPageDeck extends JPanel
{
    /** The wizard the deck belongs to. */
    public Wizard wizard;

    protected CardLayout cards;
    protected List pageNames = new ArrayList();
    protected Map pages = new HashMap();
    protected String currentPageName;

    public WizardPageDeck(Wizard wizard)
    {
        this.wizard = wizard;
        cards = new CardLayout();
        setLayout(cards);
    }

    /**
     * Adds a page (which must be a component) after the others; the first page added
     * is shown.
     */
    public void addPage(String name, WizardPageInterface page)
    {
        if (!(page instanceof Component)) {
            throw new IllegalArgumentException("A wizard page must be a java.awt.Component"); //$NON-NLS-1$
        }
        if (pages.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate wizard page name: " + name); //$NON-NLS-1$
        }
        pageNames.add(name);
        pages.put(name, page);
        add((Component) page, name);
        if (currentPageName == null) {
            currentPageName = (String) pageNames.get(0);
            page.showPage(1);
            cards.show(this, currentPageName);
        }
        wizard.pageChanged();
    }

    public WizardPageInterface getPage(String name)
    {
        return (name == null) ? null : (WizardPageInterface) pages.get(name);
    }

    public List getPageNames()
    {
        return new ArrayList(pageNames);
    }

    public int getPageCount()
    {
        return pageNames.size();
    }

    public String getCurrentPageName()
    {
        return currentPageName;
    }

    /** The number of the page shown, counted from 1 (0 when there are no pages). */
    public int getCurrentPageNumber()
    {
        return pageNames.indexOf(currentPageName) + 1;
    }

    public String getFirstPageName()
    {
        return pageNames.isEmpty() ? null : (String) pageNames.get(0);
    }

    public String getLastPageName()
    {
        return pageNames.isEmpty() ? null : (String) pageNames.get(pageNames.size() - 1);
    }

    /** The page after the one shown (the last page stays the last). */
    public String getNextPageName()
    {
        int i = pageNames.indexOf(currentPageName);
        return (i < 0) ? getFirstPageName() : (String) pageNames.get(Math.min(i + 1, pageNames.size() - 1));
    }

    /** The page before the one shown (the first page stays the first). */
    public String getPreviousPageName()
    {
        int i = pageNames.indexOf(currentPageName);
        return (i <= 0) ? getFirstPageName() : (String) pageNames.get(i - 1);
    }

    /**
     * Shows the named page, telling it the direction it was reached from.
     */
    public void showPage(String name, int direction)
    {
        WizardPageInterface page = getPage(name);
        if (page == null) {
            return;
        }
        currentPageName = (String) pageNames.get(pageNames.indexOf(name));
        page.showPage(direction);
        cards.show(this, currentPageName);
        wizard.pageChanged();
    }
}
