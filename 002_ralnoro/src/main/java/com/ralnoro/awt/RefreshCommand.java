package com.ralnoro.awt;

import com.ralnoro.util.Command;

import java.awt.Component;

/**
 * Repaints a component (e.g. when a property of its border changes).
 */
public class RefreshCommand implements Command
{
    private Component m_component;
    private String m_text = "Refresh";

    public RefreshCommand(Component component)
    {
        m_component = component;
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public boolean isExecutable()
    {
        return m_component != null;
    }

    /** Repaints the component; the target is not used. */
    public void execute(Object target)
    {
        if (m_component != null)
        {
            m_component.invalidate();
            m_component.repaint();
        }
    }

    public boolean isUndoable()
    {
        return false;
    }

    public void undo()
    {
        // a repaint leaves nothing to undo
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }
}
