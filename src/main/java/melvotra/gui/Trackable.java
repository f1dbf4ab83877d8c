package melvotra.gui;

/**
 * Can be implemented by long-running tasks to allow a UI to indicate progress.
 */
public interface Trackable {
    /**
     * The amount of work against which getCurrent measures progress.
     */
    public int getTotal();
    
    public int getCurrent();
}
