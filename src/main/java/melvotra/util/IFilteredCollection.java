package melvotra.util;

import java.util.Collection;
import java.util.Set;

public interface IFilteredCollection<T> extends Collection<T>, Set<T> {
  public boolean    isExclusive();

  /**
   * @return true if this collection is exclusive and holds no more than {@code maxCount} elements.
   */
  public default boolean    isExclusive(int maxCount) {
    if (!isExclusive()) return false;
    int c = 0;
    // Stops once maxCount is exceeded, so large collections are not fully iterated.
    for (@SuppressWarnings("unused") T x : this) {
      if (++c > maxCount) return false;
    }
    return true;
  }
}
