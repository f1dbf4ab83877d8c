package melvotra.animate;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

/**
 * Wrapper for the event dispatch thread and an {@link AnimSession}.
 */
public class SwingAnimSession extends AnimSession implements ISessionListener
{
    public SwingAnimSession()
    {
        addListener(this);
    }
    
    public void start()
    {
        wakeUp();
    }
    
    public void stop()
    {
    }
    
    private void update()
    {
        if(!animate())
            SwingUtilities.invokeLater(this::update);
    }

    @Override
    public void eventPosted(AnimSession session)
    {
        EventQueue.invokeLater(this::update);
    }
}
