/*
 * Callback interface that receives a batch of Events through update.
 */
package melvotra.util;

public interface IEventObserver {
  public void update(Events events);
}
