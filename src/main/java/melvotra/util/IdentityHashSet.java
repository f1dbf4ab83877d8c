/*
 * Keeps a set whose membership is decided by reference rather than equals(), by storing each
 * element as a key of an IdentityHashMap with a null value. Queries, views and bulk operations are
 * forwarded to that map or its key view, so iteration order and removal follow the map. Two equal
 * but distinct objects are both kept, while the same object added twice is kept once.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements a hash set using identity comparison (as opposed to equals()).
 */
public class IdentityHashSet<T> implements Set<T>, Serializable
{
    static final long serialVersionUID = 1;

    // IdentityHashMap used for the implementation.
    private final IdentityHashMap<T,T> d_map;

    public IdentityHashSet()
    {
        d_map = new IdentityHashMap<T,T>();
    }

    public IdentityHashSet(int expectedSize)
    {
        d_map = new IdentityHashMap<T,T>(expectedSize);
    }

    public IdentityHashSet(Collection<? extends T> initialContents)
    {
        // Pre-sized to the collection's size, and filled through add so repeated references
        // collapse to one element.
        d_map = new IdentityHashMap<T,T>(initialContents.size());
        for (T c : initialContents)
        {
            add(c);
        }
    }

    // Summary
    @Override
    public int size()
    {
        return d_map.size();
    }

    @Override
    public boolean isEmpty()
    {
        return d_map.isEmpty();
    }

    // Membership and iteration
    @Override
    public boolean contains(Object obj)
    {
        return d_map.containsKey(obj);
    }

    @Override
    public boolean containsAll(Collection<?> objs)
    {
        for (Object o : objs)
            if (!contains(o)) return false;
        return true;
    }

    @Override
    public Iterator<T> iterator()
    {
        return d_map.keySet().iterator();
    }

    @Override
    public Object[] toArray()
    {
        return d_map.keySet().toArray();
    }

    @Override
    public <T2> T2[] toArray(T2[] a)
    {
        return d_map.keySet().toArray(a);
    }

    // Mutation
    @Override
    public boolean add(T obj)
    {
        // The presence check must come first because put(obj, null) returns null whether or not
        // obj was already a key, so its result cannot tell a new element from an existing one.
        if (d_map.containsKey(obj))
        {
            return false;
        }
        d_map.put(obj, null);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> objs)
    {
        boolean out = false;
        for (T obj : objs)
            out |= add(obj);
        return out;
    }

    @Override
    public boolean remove(Object obj)
    {
        // Removing through the key view also removes the map entry.
        return d_map.keySet().remove(obj);
    }

    @Override
    public boolean removeAll(Collection<?> objs)
    {
        return d_map.keySet().removeAll(objs);
    }

    @Override
    public boolean retainAll(Collection<?> objs)
    {
        return d_map.keySet().retainAll(objs);
    }

    @Override
    public void clear()
    {
        d_map.clear();
    }

    @Override
    public int hashCode()
    {
        // The key view's hash is built from identity hash codes, which keeps it consistent with
        // reference-based membership.
        return d_map.keySet().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if ((obj instanceof Set) == false) {
            return false;
        }
        return d_map.keySet().equals(obj);
    }

    @Override
    public String toString()
    {
        return d_map.keySet().toString();
    }

}
