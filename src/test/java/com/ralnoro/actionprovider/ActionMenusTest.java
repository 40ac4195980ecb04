package com.ralnoro.actionprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.visuals.util.ActionUIFactory;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/**
 * Job S1, the user interface: ActionUIFactory builds the menu bar, the popup
 * menu and the toolbar of an action list, and a menu item performs its
 * action's command.
 */
public class ActionMenusTest {

    static SwingAction action(String name, ActionProviderTest.CountCommand command) {
        SwingAction action = new SwingAction(command);
        action.setActionType(name.toUpperCase() + "_ACTION");
        action.putValue("Name", name);
        return action;
    }

    static ActionList menu() {
        ActionList file = new ActionList();
        file.putValue("Name", "File");
        file.getActions().add(action("Open", new ActionProviderTest.CountCommand()));
        file.getActions().add(ActionList.SEPARATOR);
        file.getActions().add(action("Close", new ActionProviderTest.CountCommand()));
        ActionList root = new ActionList();
        root.getActions().add(file);
        return root;
    }

    @Test
    public void factoryBuildsMenusPopupsAndToolbarsFromAnActionList() {
        ActionUIFactory factory = new ActionUIFactory();
        ActionList root = menu();

        JMenuBar bar = factory.getMenuBar(root);
        assertEquals(1, bar.getMenuCount());
        JMenu file = bar.getMenu(0);
        assertEquals("File", file.getText());
        assertEquals(3, file.getMenuComponentCount(), "two items and a separator");
        assertEquals("Open", ((JMenuItem)file.getMenuComponent(0)).getText());

        ActionList popupList = (ActionList)root.getActions().get(0);
        JPopupMenu popup = factory.getPopupMenu(popupList);
        assertEquals(3, popup.getComponentCount());
        assertSame(popupList, factory.getActionList(popup));

        JToolBar toolBar = factory.getToolBar(popupList);
        assertTrue(toolBar.getComponentCount() >= 2);
    }

    @Test
    public void menuItemPerformsItsActionsCommand() {
        ActionProviderTest.CountCommand command = new ActionProviderTest.CountCommand();
        SwingAction save = action("Save", command);
        save.putValue("count", Integer.valueOf(2));
        ActionList list = new ActionList();
        list.getActions().add(save);

        JPopupMenu popup = new ActionUIFactory().getPopupMenu(list);
        ((JMenuItem)popup.getComponent(0)).doClick();

        assertEquals(1, command.runs);
        assertEquals(2, command.getCount());
    }
}
