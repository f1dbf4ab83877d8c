package melvotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Records changes and tells its observers about them. While paused (nesting), changes are held
 * back until the last resume.
 */
public class Events
{
    public static final Object EVT_GENERAL = new Object();

    private final EventChannel<Object> d_channel = new EventChannel<>(Object.class, true);
    private final List<IEventObserver> d_observers = new ArrayList<>();
    private int d_pauseCount;

    public void addObserver(IEventObserver observer)
    {
        d_observers.add(observer);
    }

    /** @return the record of pending events */
    public EventChannel<Object> getChannel()
    {
        return d_channel;
    }

    /** Records change(s) <tt>evt</tt> (EVT_GENERAL if none) to <tt>src</tt>, firing unless paused. */
    public boolean changed(Object src, Object... evt)
    {
        boolean ret = d_channel.changed(src, evt);
        if(d_pauseCount == 0)
            fireAndClearEvents();
        return ret;
    }

    public void pause()
    {
        d_pauseCount++;
    }

    public void resume()
    {
        if(--d_pauseCount == 0)
            fireAndClearEvents();
    }

    /** Tells the observers about the recorded events, then clears them. */
    protected void fireAndClearEvents()
    {
        if(d_channel.isModified())
        {
            for(IEventObserver o : new ArrayList<>(d_observers))
                o.update(this);
        }
        d_channel.eventDispatched();
    }
}
