package melvotra.util;

/**
 * Each added IObserver receives update(this, desc) calls until it is deleted.
 */
public interface IObservable {
  /**
   * Removes a previously added observer.
   * @param observer the observer to remove
   */
  public void deleteObserver(IObserver observer);

  /**
   * Adds an observer.
   * @param observer an observer to listen for state changes
   * @param includeState whether the observer wants the current state as well
   */
  public void addObserver(IObserver observer, boolean includeState);
}
