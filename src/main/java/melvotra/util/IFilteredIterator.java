/*
 * Iterator that also reports how many elements it skipped.
 */
package melvotra.util;

import java.util.Iterator;

public interface IFilteredIterator<T> extends Iterator<T> {
  public int  getSkippedCount();
}
