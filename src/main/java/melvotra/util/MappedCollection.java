/*
 * Presents a backing collection as a set of transformed elements, each mapped as it is iterated
 * through a MappedIterator. With an inverse transformer and its class, add, remove and contains
 * translate the argument back and ask the backing collection directly; without one, they fall back
 * to AbstractSet's defaults. size, isEmpty and clear go straight to the backing collection, so
 * size counts backing elements even when two of them map to equal outputs.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

/**
 * A view of another collection whose elements are mapped through a transformer function.
 * If an inverse transformer is given, add, remove and contains are passed through it to the
 * backing collection.
 */
public class MappedCollection<InT,OutT> extends AbstractSet<OutT> implements Set<OutT>
{
    private final Collection<InT> d_collection;
    private final Function<InT, OutT> d_transformer;
    private final Function<OutT, InT> d_invTransformer;
    /** Needed because the class of the type variable OutT can't be obtained at runtime. */
    private final Class<OutT> d_transformedType;


    public MappedCollection(
        Collection<InT> collection,
        Function<InT, OutT> transformer)
    {
        this(collection, transformer, null, null);
    }



    public MappedCollection(
            Collection<InT> collection,
            Function<InT, OutT> transformer,
            Function<OutT, InT> invTransformer,
            Class<OutT> transformedType)
    {
        d_collection = collection;
        d_transformer = transformer;
        d_invTransformer = invTransformer;
        d_transformedType = transformedType;
        // An inverse cannot be used without the class, because remove and contains need it to
        // check argument types before applying the inverse.
        assert(d_invTransformer == null || d_transformedType != null);
    }


    @Override
    public Iterator<OutT> iterator()
    {
        return new MappedIterator<InT, OutT>(d_collection.iterator(), d_transformer);
    }



    @Override
    public boolean add(OutT o)
    {
        if(d_invTransformer != null)
        {
            return d_collection.add(d_invTransformer.apply(o));
        }
        else
        {
            // AbstractCollection.add throws UnsupportedOperationException, so without an inverse
            // the view refuses additions.
            return super.add(o);
        }
    }



    @Override
    public boolean remove(Object o)
    {
        if(d_invTransformer != null)
        {
            if(o == null)
            {
                // null bypasses the inverse and is looked up as null in the backing collection.
                return d_collection.remove(null);
            }

            // Arguments of another type cannot be mapped back, so they are reported absent rather
            // than risking a ClassCastException inside the inverse.
            if(d_transformedType.isInstance(o))
            {
                return d_collection.remove(d_invTransformer.apply(d_transformedType.cast(o)));
            }
            else
            {
                return false;
            }
        }
        else
        {
           return super.remove(o);
        }
    }



    @Override
    public boolean contains(Object o)
    {
        if(d_invTransformer != null)
        {
            if(o == null)
            {
                return d_collection.contains(null);
            }

            if(d_transformedType.isInstance(o))
            {
                return d_collection.contains(d_invTransformer.apply(d_transformedType.cast(o)));
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Falls back to a linear scan comparing each transformed element with equals().
            return super.contains(o);
        }
    }


    @Override
    public boolean isEmpty()
    {
        return d_collection.isEmpty();
    }

    
    @Override
    public int size()
    {
        return d_collection.size();
    }
    
    @Override
    public void clear()
    {
        d_collection.clear();
    }
}
