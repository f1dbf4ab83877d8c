/*
 * Holds all pairs in one Object array, each key at an even index with its value right after it, so
 * {a=1, b=2} is stored as [a, 1, b, 2]. Every insertion or removal allocates a new array two slots
 * longer or shorter, and lookups scan the keys with theUtil.equal. The key, value and entry views
 * are inner objects that read d_list at each step, so they reflect later changes. Their iterators
 * and entries reject modification.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map that stores its key/value pairs in a single array, keys and values alternating.
 * 
 * Lookups are linear, so it is intended for small collections.
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1;


    /**
     * Shared zero-length array used whenever the map is empty, so clear and removing the last pair
     * allocate nothing.
     */
    private static final Object[] s_emptyList = new Object[0];


    /**
     * Its length is always even, and size is half of it.
     */
    private Object[] d_list;


    //----------------------------------------------------------------------------
    // Constructors


    public ListMap()
    {
        this(Collections.EMPTY_MAP);
    }


    public ListMap(Map<K, V> map)
    {
        d_list = s_emptyList;
        putAll(map);
    }


    @Override
    public int size()
    {
        return d_list.length / 2;
    }


    @Override
    public void clear()
    {
        d_list = s_emptyList;
    }


    @Override
    public boolean containsKey(Object key)
    {
        return keyIndex(key) != -1;
    }


    @Override
    public boolean containsValue(Object value)
    {
        for (int i = 1; i < d_list.length; i += 2)
        {
            if (theUtil.equal(d_list[i], value))
            {
                return true;
            }
        }
        return false;
    }


    @Override
    public Object clone()
    {
        try
        {
            ListMap copy = (ListMap) super.clone();
            // The array is copied so the clone and the original never write into each other; the
            // keys and values themselves are shared. super.clone cannot fail here because the
            // class implements Cloneable.
            copy.d_list = d_list.clone();
            return copy;
        }
        catch(CloneNotSupportedException uhm)
        {
        }
        return null;
    }


    @Override
    public boolean isEmpty()
    {
        return d_list.length == 0;
    }


    @Override
    public V get(Object key)
    {
        // Passing null as the default means a missing key and a key mapped to null both return
        // null; containsKey tells them apart.
        return getOrDefault(key, null);
    }


    @Override
    public V getOrDefault(Object key, V defaultValue)
    {
        int index = keyIndex(key);
        return (index != -1 ? (V)d_list[index + 1] : defaultValue);
    }


    @Override
    public V put(K key, V value)
    {
        // An existing key keeps its position and only its value slot is overwritten; the old value
        // is returned, or null when the key was new.
        int index = keyIndex(key);
        if (index == -1)
        {
            add(key, value);
            return null;
        }
        else
        {
            Object v = d_list[index + 1];
            d_list[index + 1] = value;
            return (V)v;
        }
    }


    private void add(K key, V val)
    {
        // Grows by exactly one pair and copies every slot, so building a map of n pairs costs
        // O(n²) copies; the new pair goes at the end, which keeps insertion order.
        Object[] tmp = new Object[d_list.length + 2];
        for (int i = 0; i < d_list.length; ++i)
        {
            tmp[i] = d_list[i];
        }
        tmp[tmp.length - 2] = key;
        tmp[tmp.length - 1] = val;
        d_list = tmp;
    }


    @Override
    public V remove(Object key)
    {
        int index = keyIndex(key);
        if (index != -1)
        {
            Object val = d_list[index + 1];
            remove(index);
            // remove(int) has just produced a fresh zero-length array; swapping in the shared one
            // lets that array be discarded.
            if (d_list.length == 0)
            {
                d_list = s_emptyList;
            }
            return (V)val;
        }
        return null;
    }


    /**
     * index points at a key; that slot and its value slot are dropped and later pairs shift down
     * by two. With [a, 1, b, 2, c, 3] and index 2, the result is [a, 1, c, 3].
     */
    private void remove(int index)
    {
        Object[] tmp = new Object[d_list.length - 2];
        for (int i = 0; i < index; ++i)
        {
            tmp[i] = d_list[i];
        }
        for (int i = index + 2; i < d_list.length; ++i)
        {
            tmp[i - 2] = d_list[i];
        }
        d_list = tmp;
    }


    /**
     * Only even slots are checked, so a value equal to the key is never matched; returns -1 when
     * the key is absent.
     */
    private int keyIndex(Object key)
    {
        for (int i = 0; i < d_list.length; i += 2)
        {
            if (theUtil.equal(d_list[i], key))
            {
                return i;
            }
        }
        return -1;
    }


    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new EntrySet();
    }


    @Override
    public Set<K> keySet()
    {
        // Offset 0 walks the keys and offset 1 walks the values, each stepping by two.
        return new VSet<K>(0);
    }


    @Override
    public Collection<V> values()
    {
        return new VSet<V>(1);
    }


    private class VIterator<ValT> implements Iterator<ValT>, Serializable
    {
        private static final long serialVersionUID = 1;

        private int d_index;


        public VIterator(int offset)
        {
            d_index = offset;
        }


        @Override
        public boolean hasNext()
        {
            // Reads d_list live, so a put or remove made during iteration is seen rather than
            // raising ConcurrentModificationException.
            return d_index < d_list.length;
        }


        @Override
        public ValT next()
        {
            ValT it = (ValT)d_list[d_index];
            d_index += 2;
            return it;
        }


        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    private class VSet<ValT> extends AbstractSet<ValT> implements Serializable
    {
        private static final long serialVersionUID = 1;

        private final int d_offset;


        public VSet(int offset)
        {
            d_offset = offset;
        }


        @Override
        public Iterator<ValT> iterator()
        {
            return new VIterator<ValT>(d_offset);
        }


        @Override
        public boolean isEmpty()
        {
            return ListMap.this.isEmpty();
        }


        @Override
        public void clear()
        {
            ListMap.this.clear();
        }


        @Override
        public int size()
        {
            return ListMap.this.size();
        }
    }


    private static class Entry<K, V> extends Pair<K, V> implements Map.Entry<K, V>,
    Serializable
    {
        private static final long serialVersionUID = 1;


        public Entry(K key, V val)
        {
            super(key, val);
        }


        @Override
        public K getKey()
        {
            return v1;
        }


        @Override
        public V getValue()
        {
            return v2;
        }


        @Override
        public V setValue(V value)
        {
            // Entries are snapshots of one pair, so writing through them is refused.
            throw new UnsupportedOperationException();
        }
    }


    private class EntryIterator implements Iterator<Map.Entry<K, V>>,
    Serializable
    {
        private static final long serialVersionUID = 1;


        private int d_index = 0;


        @Override
        public boolean hasNext()
        {
            return d_index < d_list.length;
        }


        @Override
        public Map.Entry<K, V> next()
        {
            // Consumes a key and its value together, advancing the index by two.
            K key = (K)d_list[d_index++];
            V val = (V)d_list[d_index++];
            return new Entry<K, V>(key, val);
        }


        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }


    private class EntrySet extends AbstractSet<Map.Entry<K, V>> implements
        Serializable
    {
        private static final long serialVersionUID = 1;


        @Override
        public Iterator<Map.Entry<K, V>> iterator()
        {
            return new EntryIterator();
        }


        @Override
        public boolean isEmpty()
        {
            return ListMap.this.isEmpty();
        }


        @Override
        public void clear()
        {
            ListMap.this.clear();
        }


        @Override
        public int size()
        {
            return ListMap.this.size();
        }
    }
}
