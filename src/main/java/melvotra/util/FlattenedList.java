package melvotra.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link List} implementation that combines a parent {@code List} of {@code List}
 * objects, into a single level {@code List}.
 */
public class FlattenedList<ElemT> extends AbstractList<ElemT> {

    private final List<? extends List<ElemT>> d_lists;
    /**
     * Start index of each child list in the flattened list, computed once on first use. Child
     * lists that change size afterwards leave these offsets and d_count stale.
     */
    private       int[]                       d_offsets;
    private       Integer                     d_count;

    /** Construct a {@link FlattenedList} that concatenates all of the child lists of {@code lists}. */
    public FlattenedList( List<? extends List<ElemT>> lists ) {
        d_lists = lists;
    }

    private void cacheOffsets() {
        if ( d_offsets != null )
            return;

        // Sizes [2, 0, 3] give offsets [0, 2, 2] and a count of 5.
        d_offsets = new int[ d_lists.size() ];
        int offset = 0;
        for ( int i = 0; i < d_lists.size(); ++i ) {
            d_offsets[ i ] = offset;
            offset += d_lists.get( i ).size();
        }
        d_count = offset;
    }

    /**
     * synchronized because get() and size() share the lazily built offsets.
     */
    @Override public synchronized ElemT get( int index ) {
        cacheOffsets();

        // With offsets [0, 2, 2], get(3) misses, so the insertion point is 3 and idx = 1, adjusted
        // to child 2, element 1. get(2) hits either equal offset, and the loop below settles on
        // child 2, element 0, skipping the empty child.
        int idx = Arrays.binarySearch( d_offsets, index );
        if ( idx < 0 ) idx = -idx - 2;    // Not an exact offset: use the interval before the insertion point
        // Skip empty intervals sharing the same start offset
        while ( idx >= 0 && idx + 1 < d_offsets.length && d_offsets[ idx + 1 ] == d_offsets[ idx ] ) ++idx;
        assert idx >= 0;

        // Get interval element is in, and offset in to it
        int offset = d_offsets[ idx ];

        // Then defer fetch to interval list
        return d_lists.get( idx ).get( index - offset );
    }

    @Override public synchronized int size() {
        cacheOffsets();
        return d_count;
    }

    /**
     * Iteration walks the child lists directly and does not use the cached offsets.
     */
    @Override public Iterator<ElemT> iterator() {
        return new It();
    }

    private class It implements Iterator<ElemT> {

        private Iterator<? extends List<ElemT>>         d_suppliersIt;
        private Iterator<ElemT>                         d_supplierIt = null;

        private It() {
            d_suppliersIt = d_lists.iterator();
            // Positions on the first non-empty child. If there are no children at all, the empty
            // iterator below stands in.
            prefetchNext();
            if ( d_supplierIt == null )
                d_supplierIt = Collections.<ElemT>emptyIterator();
        }

        @Override public boolean hasNext() {
            return d_supplierIt.hasNext();
        }

        @Override public ElemT next() {
            ElemT value = d_supplierIt.next();
            // Advances eagerly past exhausted and empty children so hasNext() only checks the
            // current child.
            if ( !d_supplierIt.hasNext() )
                prefetchNext();
            return value;
        }

        private void prefetchNext() {
            // Search onward supplier list for one with at least one iterable element
            while ( d_suppliersIt.hasNext() ) {
                // If every remaining child is empty, d_supplierIt is left on the last, already
                // exhausted iterator, so hasNext() correctly reports false.
                d_supplierIt = d_suppliersIt.next().iterator();
                if ( d_supplierIt.hasNext() )
                    break;
            }
        }
    }
}
