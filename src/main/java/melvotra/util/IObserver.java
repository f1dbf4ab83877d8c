package melvotra.util;

/**
 * Generic interface for observers of an {@link IObservable}.
 */
public interface IObserver {
  /**
   * Call back from each Observable this is an observer of.
   * @param model the observable that fired the update
   * @param desc a description of the change
   */
  public void update(IObservable model, Object desc);
}
