/*
 * Serializable pair of hash and equality functions for T.
 */
package melvotra.util;

import java.io.Serializable;

public interface IHasher<T> extends Serializable {
  int hash(Object obj);
  boolean equal(T val, Object obj);
}
