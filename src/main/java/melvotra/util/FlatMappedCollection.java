package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

/**
 * {@link Collection} that flat-maps a transform over elements.
 */
public class FlatMappedCollection<T, R> extends AbstractCollection<R> {

    // The base collection, and the function mapping its elements to iterables of elements in the mapped collection
    private final Collection<T>                                   d_base;
    private final Function<? super T, ? extends Iterable<? extends R>> d_mapper;
    /**
     * -1 means not yet counted. Once set, the count is never refreshed, so later changes to the
     * base or to the mapped iterables are not reflected by size(), though iterator() always reads
     * live data.
     */
    private int d_size = -1;

    // ----------------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------------

    /** Construct a {@link FlatMappedCollection} that maps elements of the previous to elements of this using the supplied mapper */
    public FlatMappedCollection( Collection<T> base, Function<? super T, ? extends Iterable<? extends R>> mapper ) {
        d_base = base;
        d_mapper = mapper;
    }

    // ----------------------------------------------------------------------------
    // Implement java.lang.Iterable<> interface
    // ----------------------------------------------------------------------------

    /**
     * Get an iterator returning mapped elements from the base {@code Collection}.
     * @return iterator
     */
    @Override public Iterator<R> iterator() { return new FlatMappedIterator<>( d_base.iterator(), d_mapper ); }

    // ----------------------------------------------------------------------------
    // Implement java.util.Collection<> interface
    // ----------------------------------------------------------------------------

    /**
     * Get the number of elements in this mapped view of the base {@link Collection}.
     * This implementation requires iteration over all elements in the collection, in order
     * to determine the size, so do not assume it is a constant time operation.
     *
     * @return the number of elements in this mapped view.
     */
    @Override public synchronized int size() {
        // Counting runs the mapper over every base element. synchronized keeps two threads from
        // counting into d_size at once.
        if ( d_size == -1 ) {
            d_size = 0;
            Iterator<R> it = iterator();
            while ( it.hasNext() ) {
                ++d_size;
                it.next();
            }
        }
        return d_size;
    }
}
