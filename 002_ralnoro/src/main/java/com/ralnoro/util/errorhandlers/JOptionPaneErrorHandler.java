package com.ralnoro.util.errorhandlers;

import com.ralnoro.text.Message;
import com.ralnoro.util.RB;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows each error in a message dialog over the parent component (or over the
 * source of the error when it is a component). Without a display the error
 * goes to the standard error stream.
 */
public class JOptionPaneErrorHandler implements GenericErrorHandlerInterface
{
    private final Component m_parent;
    private String m_title;

    public JOptionPaneErrorHandler()
    {
        this(null);
    }

    public JOptionPaneErrorHandler(Component parent)
    {
        m_parent = parent;
    }

    public String getTitle()
    {
        return m_title != null ? m_title : RB.getStringResource("JOptionPaneErrorHandler.", "title.txt");
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    public void handleError(Object source, Message message, String messageCode)
    {
        String text = message == null ? "" : message.toString();
        if (messageCode != null && messageCode.length() > 0)
            text = text + " (" + messageCode + ")";
        Component parent = m_parent != null ? m_parent : (source instanceof Component ? (Component) source : null);
        if (GraphicsEnvironment.isHeadless())
        {
            System.err.println(getTitle() + ": " + text);
            return;
        }
        JOptionPane.showMessageDialog(parent, text, getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}
