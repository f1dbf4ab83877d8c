/*
 * Interns values: getExisting returns the pooled instance equal to val, or stores and returns val.
 * Weak keys and weak value references let entries be collected once nothing else holds them.
 */
package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class HashPool<T> {
  private final Map<T,WeakReference<T>> d_map = new WeakHashMap<T,WeakReference<T>>();

  public T getExisting(T val) {
    WeakReference<T> ref = d_map.get(val);
    T res = (ref != null) ? ref.get() : null;
    if (res == null) {
      d_map.put(val, new WeakReference<T>(val));
      res = val;
    }
    return res;
  }

  public int size() {
    return d_map.size();
  }

  @Override
  public String toString() {
    return d_map.toString();
  }
}
