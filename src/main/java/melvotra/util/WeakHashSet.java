/*
 * Backs the set with a WeakHashMap through Collections.newSetFromMap, so an element can vanish
 * once nothing else strongly refers to it, and size may shrink between calls.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly.
 */
public class WeakHashSet<T> extends AbstractSet<T>
{
    private final Set<T> d_set = Collections.newSetFromMap(new WeakHashMap<>());

    @Override public boolean add(T t) { return d_set.add(t); }
    @Override public boolean remove(Object o) { return d_set.remove(o); }
    @Override public Iterator<T> iterator() { return d_set.iterator(); }
    @Override public int size() { return d_set.size(); }
}
