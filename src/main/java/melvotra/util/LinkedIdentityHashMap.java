/*
 * Keeps a map whose keys match only by identity while iterating in insertion order. Each key is
 * wrapped in a Ref, which hashes by System.identityHashCode and compares with ==. That wrapped
 * LinkedHashMap holds the entries, and entrySet unwraps them for AbstractMap's other methods.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map comparing keys by identity, iterating in insertion order.
 */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<Ref<K>, V> d_map;

    public LinkedIdentityHashMap()
    {
        d_map = new LinkedHashMap<>();
    }

    public LinkedIdentityHashMap(int initialCapacity)
    {
        d_map = new LinkedHashMap<>(initialCapacity);
    }

    public LinkedIdentityHashMap(Map<? extends K, ? extends V> m)
    {
        // Twice the source size with a floor of 16; copying 20 entries gives an initial capacity
        // of 40.
        this(Math.max(16, m.size() * 2));
        putAll(m);
    }

    /**
     * A fresh Ref per lookup matches a stored one only when both wrap the same object, so an equal
     * but distinct key misses.
     */
    @Override public V get(Object key) { return d_map.get(new Ref<>(key)); }
    @Override public boolean containsKey(Object key) { return d_map.containsKey(new Ref<>(key)); }
    @Override public V put(K key, V value) { return d_map.put(new Ref<>(key), value); }
    @Override public V remove(Object key) { return d_map.remove(new Ref<>(key)); }
    @Override public int size() { return d_map.size(); }
    @Override public void clear() { d_map.clear(); }

    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator()
            {
                // Entries are unwrapped into immutable entries, so setValue fails, while the
                // iterator's remove still reaches the LinkedHashMap.
                return new MappedIterator<Map.Entry<Ref<K>, V>, Map.Entry<K, V>>(d_map.entrySet().iterator(),
                    e -> new SimpleImmutableEntry<>(e.getKey().d_obj, e.getValue()));
            }

            @Override public int size() { return d_map.size(); }
        };
    }

    /** Key wrapper comparing by identity. */
    private static final class Ref<T> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final T d_obj;

        Ref(T obj) { d_obj = obj; }

        @Override public boolean equals(Object o) { return o instanceof Ref && ((Ref<?>)o).d_obj == d_obj; }
        @Override public int hashCode() { return System.identityHashCode(d_obj); }
    }
}
