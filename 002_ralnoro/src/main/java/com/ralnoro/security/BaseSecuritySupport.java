package com.ralnoro.security;

/**
 * The place where the components ask for operations that a restricted host
 * (an applet sandbox) may refuse, such as starting threads.
 */
public class BaseSecuritySupport
{
    /** The instance in use. */
    public static BaseSecuritySupport securitySupport = new BaseSecuritySupport();

    protected BaseSecuritySupport()
    {
    }

    /** Makes a daemon thread that runs the given task; the caller starts it. */
    public Thread createThread(Runnable task)
    {
        Thread t = new Thread(task);
        t.setDaemon(true);
        return t;
    }
}
