/*
 * Builds Swing menu items from Command objects and adds them to a JMenu or a JPopupMenu. Both
 * addCommand overloads share createItem. The addCommands overloads walk an array and turn null
 * entries into separators.
 */
package com.ralnoro.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Puts commands in menus: each command becomes an item that shows its text, is
 * enabled when the command is executable and executes it on the context.
 */
public final class CommandManager
{
    private CommandManager()
    {
    }

    public static JMenuItem addCommand(JMenu menu, Command command, Object context)
    {
        JMenuItem item = createItem(command, context);
        menu.add(item);
        return item;
    }

    public static JMenuItem addCommand(JPopupMenu menu, Command command, Object context)
    {
        JMenuItem item = createItem(command, context);
        menu.add(item);
        return item;
    }

    /** Adds each command; a null entry adds a separator. */
    public static void addCommands(JMenu menu, Command[] commands, Object context)
    {
        // A null array adds nothing.
        for (int i = 0; commands != null && i < commands.length; i++)
        {
            if (commands[i] == null)
                menu.addSeparator();
            else
                addCommand(menu, commands[i], context);
        }
    }

    public static void addCommands(JPopupMenu menu, Command[] commands, Object context)
    {
        for (int i = 0; commands != null && i < commands.length; i++)
        {
            if (commands[i] == null)
                menu.addSeparator();
            else
                addCommand(menu, commands[i], context);
        }
    }

    private static JMenuItem createItem(final Command command, final Object context)
    {
        JMenuItem item = new JMenuItem(command.getText());
        // The enabled state is read only once, here, and is not refreshed later, so the listener
        // asks isExecutable again before it executes.
        item.setEnabled(command.isExecutable());
        item.addActionListener(new ActionListener()
        {
            // Every click uses the command and context captured when the item was made; a command
            // that is no longer executable is skipped without notice.
            public void actionPerformed(ActionEvent e)
            {
                if (command.isExecutable())
                    command.execute(context);
            }
        });
        return item;
    }
}
