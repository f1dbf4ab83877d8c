package melvotra.gui;

import melvotra.util.Events;

/**
 * Base for objects that announce their changes through an {@link Events}.
 */
public class Mediator
{
    private Events d_events;

    public void setEvents(Events events)
    {
        d_events = events;
    }

    public Events getEvents()
    {
        return d_events;
    }
}
