/*
 * Read-only set view of the elements of a wrapped collection that a filter accepts, iterated
 * through a subclass's filtered iterator. size, isEmpty and isExclusive each walk that iterator at
 * most once and cache the answer. Those caches are never cleared, so later changes to the wrapped
 * collection are not reflected.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public abstract class AFilteredCollection<T,BaseT>
extends AbstractSet<T>
implements IFilteredCollection<T>
{
	private final Collection<? extends BaseT> d_coll;
	private int d_size = -1;
	private Boolean d_cachedEmpty = null;
	private Boolean d_cachedExclusive = null;
	
	abstract public IFilteredIterator<T> iterator(); 
	
	// returns whether obj passes the filter
	protected abstract boolean accept(Object obj);
	
	public AFilteredCollection(Collection<? extends BaseT> coll) {  
		d_coll = coll;
	}

    /**
     * Returns the unfiltered collection of (possibly) matching objects.
     */
    public Collection<? extends BaseT> getUnfiltered() {
        return d_coll;
    }

	@Override
	public boolean contains(Object obj) {
		// The filter runs first, so the wrapped collection's contains is consulted only for
		// accepted objects.
		return accept(obj) && d_coll.contains(obj);
	}
	
	@Override
	public boolean isExclusive() {
		// computed once, stopping at the first skipped element
		if (d_cachedExclusive == null) {
			IFilteredIterator itr = this.iterator();
			// Stops at the first skipped element; exclusive means the filter rejected nothing in
			// the wrapped collection.
			while (itr.hasNext() && itr.getSkippedCount() <= 0)
				itr.next();
			d_cachedExclusive = itr.getSkippedCount() == 0;
		}
		return d_cachedExclusive;
	}
	
	@Override
	public boolean isExclusive(int numTotalMatches) {
		// easy cases
		if (d_cachedExclusive != null) {
			// Also requires the wrapped collection's size to equal numTotalMatches.
			return d_cachedExclusive && d_coll.size() == numTotalMatches;
		}
		
		return d_coll.size() == numTotalMatches && this.isExclusive();
	}
	
	
	@Override
	public int size() {
		if (d_size == -1) {
			d_size = 0;
			Iterator itr = this.iterator();
			while (itr.hasNext()) {
				d_size++;
				itr.next();
			}
		}
		return d_size;
	}
	

	@Override
	public boolean isEmpty() {
		if (d_cachedEmpty == null) {
			// Uses the cached size if already known, otherwise only looks for a first accepted
			// element.
			if (d_size == -1)
				d_cachedEmpty = !iterator().hasNext();
			else
				d_cachedEmpty = d_size == 0;
		}
		return d_cachedEmpty;
	}
	
}
