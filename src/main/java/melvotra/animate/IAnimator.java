package melvotra.animate;

/**
 * Driver object for a dynamic animation session.
 */
public interface IAnimator
{
    /**
     * Tell the animator to mutate the session data such that it is in sync with the session's current Time.
     * @param session
     * @return <code>true</code> if the animator has come to completion.
     * @see IAnimSession
     */
    boolean update(IAnimSession session);
}
