/*
 * Iterates, in base order, the concatenation of the iterables that the mapper returns for each
 * base element. The mapper is applied lazily, once per base element, only when the current inner
 * iterator runs out. d_flatIterator stays null until the first hasNext or next call. After that it
 * holds either a non-empty inner iterator or, once the base is exhausted, an empty iterator.
 */
package melvotra.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

public class FlatMappedIterator<T, R> implements Iterator<R> {

    private final Iterator<T>                                   d_base;
    private final Function<? super T, ? extends Iterable<? extends R>> d_mapper;
    private Iterator<? extends R>                               d_flatIterator;

    // -----------------------------------------------------------------------------
    // Construction
    // -----------------------------------------------------------------------------

    /**
     * Construct a {@link FlatMappedIterator} from an {@code Iterator} and a transformation function.
     */
    public FlatMappedIterator( Iterator<T> base, Function<? super T, ? extends Iterable<? extends R>> mapper ) {
        d_base = base;
        d_mapper = mapper;
        d_flatIterator = null;
    }

    // -----------------------------------------------------------------------------
    // Implement java.util.Iterator<> interface
    // -----------------------------------------------------------------------------

    private void initIterator() {
        if ( d_flatIterator == null )
            d_flatIterator = findNextIterator();
    }

    @Override public boolean hasNext() {
        initIterator();
        return d_flatIterator.hasNext();
    }

    @Override public R next() {
        initIterator();
        R result = d_flatIterator.next();
        // Moving on as soon as the current inner iterator is drained lets hasNext answer from
        // d_flatIterator alone.
        if ( !d_flatIterator.hasNext() )
            d_flatIterator = findNextIterator();
        return result;
    }

    private Iterator<? extends R> findNextIterator() {
        while ( d_base.hasNext() ) {
            Iterable<? extends R> flatIterable = d_mapper.apply( d_base.next() );
            Iterator<? extends R> maybe = flatIterable.iterator();
            // Elements mapped to empty iterables are skipped.
            if ( maybe.hasNext() )
                return maybe;
        }
        // Past the end, next throws NoSuchElementException from this empty iterator.
        return Collections.emptyIterator();
    }

}
