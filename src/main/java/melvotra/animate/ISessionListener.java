package melvotra.animate;

/**
 * Listener for events on an {@link IAnimSession}.
 */
public interface ISessionListener
{
    /**
     * Called on the thread that fired the event, only when the session was neither animating nor
     * already awake.
     */
    void eventPosted(AnimSession session);
}
