/*
 * Runs an AnimSession on the Swing event thread. As its own listener, each posted event queues
 * update, which calls animate and requeues itself until animate returns true. stop and start hold
 * back and later replay a pass under this object's lock.
 */
package melvotra.animate;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

/**
 * Wrapper for the event dispatch thread and an {@link AnimSession}.
 */
public class SwingAnimSession extends AnimSession implements ISessionListener
{
    private boolean d_stopped;
    private boolean d_held;     // an update was held back while stopped

    public SwingAnimSession()
    {
        addListener(this);
    }
    
    public void start()
    {
        boolean held;
        synchronized(this)
        {
            d_stopped = false;
            held = d_held;
            d_held = false;
        }
        // A held pass is requeued directly, because animate never ran for it, so the session is
        // still marked awake and wakeUp would return without posting anything.
        if(held)
            SwingUtilities.invokeLater(this::update);
        else
            wakeUp();
    }
    
    public synchronized void stop()
    {
        d_stopped = true;
    }
    
    private void update()
    {
        synchronized(this)
        {
            if(d_stopped)
            {
                d_held = true;
                return;
            }
        }
        if(!animate())
            SwingUtilities.invokeLater(this::update);
    }

    @Override
    public void eventPosted(AnimSession session)
    {
        EventQueue.invokeLater(this::update);
    }
}
