package melvotra.util;

/** Object with dispose method for cleanup */
public interface Disposable
{
    /** Bump "in-use" counter */
    public void acquire();

    /** Drop "in-use" counter */
    public void release();

    /**
     * Dispose the object. This method may be overridden to force an immediate dispose regardless of the current
     * in-use counter, but no calls should be made to this object ever again (not acquire, release, or dispose)
     * */
    public void dispose();
}
