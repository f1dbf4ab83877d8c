/*
 * Keeps distinct elements in an ArrayList in insertion order, with equality and hashing delegated
 * to an IHasher, which is JavaHasher.INSTANCE unless one is given. add, remove and contains each
 * scan the list, which suits small sets or element types whose equality should differ from
 * equals(). Constructors that take elements pass them through add, so duplicates, as judged by the
 * hasher, are dropped.
 */
package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListSet<T> extends AbstractSet<T> implements Serializable
{
    private static final long serialVersionUID = 1;


    private final List<T> d_elements;
    /**
     * Not final, so readObject can replace it after deserialization.
     */
    private IHasher<T> d_hasher;


    public ListSet()
    {
        this(JavaHasher.INSTANCE);
    }


    public ListSet(int initCap)
    {
        this(initCap, JavaHasher.INSTANCE);
    }


    public ListSet(T ... elements)
    {
        this(JavaHasher.INSTANCE, elements);
    }


    public ListSet(Collection<? extends T> elements)
    {
        this(JavaHasher.INSTANCE, elements);
    }

    public ListSet(IHasher<T> hasher)
    {
        d_elements = new ArrayList<T>();
        d_hasher = hasher;
    }
    
    public ListSet(int initCap, IHasher<T> hasher)
    {
        d_elements = new ArrayList<T>(initCap);
        d_hasher = hasher;
    }


    public ListSet(IHasher<T> hasher, T ... elements)
    {
        d_elements = new ArrayList<T>(elements.length);
        d_hasher = hasher;
        addAll(Arrays.asList(elements));
    }


    public ListSet(IHasher<T> hasher, Collection<? extends T> elements)
    {
        d_elements = new ArrayList<T>(elements.size());
        d_hasher = hasher;
        addAll(elements);
    }


    // Replaces deserialized hasher copies with the shared instances.
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void readObject(ObjectInputStream s)
    throws IOException, ClassNotFoundException {
        s.defaultReadObject();


        // Only the exact classes are swapped back to the shared instances; subclasses and other
        // hashers keep their deserialized copy.
        if (d_hasher.getClass().equals(IdentityHasher.class))
        {
            d_hasher = IdentityHasher.INSTANCE;
        }
        else if (d_hasher.getClass().equals(JavaHasher.class))
        {
            d_hasher = JavaHasher.INSTANCE;
        }
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj instanceof Set == false)
        {
            return false;
        }

        // Membership is tested with this set's hasher.
        Set s = (Set) obj;
        // Equal sizes plus every member being found in s gives equality when s holds no two
        // elements this hasher treats as equal. The check ignores order and costs O(n·m).
        if (size() != s.size())
        {
            return false;
        }
        for (T member : d_elements)
        {
            boolean found = false;
            for (Object s_member : s)
            {
                if (d_hasher.equal(member, s_member))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }


    @Override
    public int hashCode()
    {
        // Summing the member hashes makes the result independent of order; with JavaHasher each
        // term is the scrambled hash, not the plain hashCode().
        int hc = 0;
 
        for (T member : d_elements)
        {
            hc += d_hasher.hash(member);
        }
 
        return hc;
    }


    // Set methods


    @Override
    public boolean add(T t)
    {
        // This linear contains check is what keeps the list free of duplicates.
        if (!contains(t))
        {
            return d_elements.add(t);
        }
        return false;
    }


    @Override
    public boolean remove(Object objectToRemove)
    {
        // Stops at the first match; because add refuses duplicates there is at most one.
        for (int i = 0; i < d_elements.size(); ++i)
        {
            if (d_hasher.equal(d_elements.get(i), objectToRemove))
            {
                d_elements.remove(i);
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean contains(Object obj)
    {
        for (T e : d_elements)
        {
            if (d_hasher.equal(e, obj))
            {
                return true;
            }
        }
        return false;
    }


    @Override
    public void clear()
    {
        d_elements.clear();
    }




    @Override
    public Object[] toArray()
    {
        return d_elements.toArray();
    }


    @Override
    public <T2> T2[] toArray(T2[] a)
    {
        return d_elements.toArray(a);
    }


    @Override
    public Iterator<T> iterator()
    {
        // Uses the list's own iterator, so removal through it works and the order matches
        // insertion.
        return d_elements.iterator();
    }


    @Override
    public int size()
    {
        return d_elements.size();
    }


}
