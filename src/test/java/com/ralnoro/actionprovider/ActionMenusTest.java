/*
 * Checks that ActionUIFactory turns nested ActionLists into a menu bar, a popup menu and a
 * toolbar. It also checks that the built components keep following their actions: a clicked item
 * runs its command with the action's values, disabling an action greys its button, and a boolean
 * action's "state" value ticks its item. The commands are the counting ones from
 * ActionProviderTest.
 */
package com.ralnoro.actionprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.visuals.util.ActionUIFactory;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/**
 * The user interface: ActionUIFactory builds the menu bar, the popup
 * menu and the toolbar of an action list, whose menu items perform their
 * actions' commands.
 */
public class ActionMenusTest {

    /**
     * The action type comes from the name, so "Open" gives "OPEN_ACTION". The "Name" value is the
     * text the test expects on the item.
     */
    static SwingAction action(String name, ActionProviderTest.CountCommand command) {
        SwingAction action = new SwingAction(command);
        action.setActionType(name.toUpperCase() + "_ACTION");
        action.putValue("Name", name);
        return action;
    }

    @Test
    public void factoryBuildsMenusPopupsAndToolbarsFromAnActionList() {
        ActionUIFactory factory = new ActionUIFactory();
        ActionProviderTest.CountCommand open = new ActionProviderTest.CountCommand();
        ActionList file = new ActionList();
        file.putValue("Name", "File");
        SwingAction openAction = action("Open", open);
        // After the click the command's count is 2, so the action's "count" value is expected to
        // reach the command's setter before it runs.
        openAction.putValue("count", Integer.valueOf(2));
        file.getActions().add(openAction);
        // The separator counts as a menu component, which makes three components from two actions.
        file.getActions().add(ActionList.SEPARATOR);
        file.getActions().add(action("Close", new ActionProviderTest.CountCommand()));
        ActionList root = new ActionList();
        // The nested list becomes the bar's one JMenu, titled from its "Name".
        root.getActions().add(file);

        JMenuBar bar = factory.getMenuBar(root);
        assertEquals(1, bar.getMenuCount());
        JMenu fileMenu = bar.getMenu(0);
        assertEquals("File", fileMenu.getText());
        assertEquals(3, fileMenu.getMenuComponentCount(), "two items and a separator");
        JMenuItem openItem = (JMenuItem)fileMenu.getMenuComponent(0);
        assertEquals("Open", openItem.getText());
        openItem.doClick();
        assertEquals(1, open.runs, "the item performs its action's command");
        assertEquals(2, open.getCount());

        JPopupMenu popup = factory.getPopupMenu(file);
        assertEquals(3, popup.getComponentCount());
        // The factory can map a popup back to the list it was built from.
        assertSame(file, factory.getActionList(popup));

        JToolBar toolBar = factory.getToolBar(file);
        // Only a lower bound is checked, since how the toolbar renders the separator is left open.
        assertTrue(toolBar.getComponentCount() >= 2);
    }

    @Test
    public void toolbarButtonsAndStateItemsFollowTheirActions() {
        ActionUIFactory factory = new ActionUIFactory();
        SwingAction open = action("Open", new ActionProviderTest.CountCommand());
        SwingAction wrap = action("Wrap", new ActionProviderTest.CountCommand());
        // A "Type" of "boolean" is what makes the popup item a state item, whose selection follows
        // the "state" value.
        wrap.putValue("Type", "boolean");
        ActionList list = new ActionList();
        list.getActions().add(open);
        list.getActions().add(wrap);

        // The button is fetched before the action is disabled, so the assertion shows that the
        // built button tracks later changes.
        AbstractButton button = (AbstractButton)factory.getToolBar(list).getComponent(0);
        open.setEnabled(false);
        assertFalse(button.isEnabled(), "the disabled action greys its button");
        // Index 1 is the wrap item, since the popup keeps the list order.
        JMenuItem item = (JMenuItem)factory.getPopupMenu(list).getComponent(1);
        wrap.putValue("state", Boolean.TRUE);
        assertTrue(item.isSelected(), "the state menu item ticks");
    }
}
