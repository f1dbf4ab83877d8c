package melvotra.util;

import java.util.Iterator;

/**
 * Pulls accepted elements lazily. Rejected ones only increase the skipped count.
 */
public abstract class AFilteredIterator<T,BaseT> implements IFilteredIterator<T> {
	/**
	 * Private markers that can never equal an element, so null elements stay distinguishable.
	 */
	private static final Object CURR_END = new Object();
	private static final Object CURR_UNDETERMINED = new Object();
	
	private final Iterator<? extends BaseT> d_it;
	private int d_skippedCount = 0;
	// next accepted element, or one of the CURR_ markers
	private Object d_curr;  
	

	public AFilteredIterator(Iterator<? extends BaseT> it) {
		d_it = it;
		d_curr = CURR_UNDETERMINED;
	}
	
	/**
	 * Counts only the elements examined so far.
	 */
	public int getSkippedCount() {
		return d_skippedCount;
	}

	// this init method is needed (as opposed to during ctor) because otherwise we have invalid object references (derrived class ctor called after this)
	@SuppressWarnings("unchecked")
	protected Object curr() {
		if (d_curr == CURR_UNDETERMINED) {
			while (d_it.hasNext()) {
				Object obj = d_it.next();
				if (accept((BaseT)obj)) {
					d_curr = obj;
					return d_curr;
				} else {
					d_skippedCount++;
				}
			}
			d_curr = CURR_END;
			return d_curr;
		} else {
			return d_curr;
		}
	}

	// build first filtered object - will be waiting for first call to Next() 
	@Override
	public boolean hasNext() {
		return curr() != CURR_END;
	}

	// build current object - we want to be waiting for a call to hasNext() or next() again
	@SuppressWarnings("unchecked")
	@Override
	public T next() {
		// Past the end this returns null rather than throwing.
		Object temp = curr();
		// Resetting makes the following hasNext or next fetch the next accepted element.
		if (d_curr != CURR_END)
			d_curr = CURR_UNDETERMINED;
		return temp != CURR_END ? (T)temp : null;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	protected abstract boolean accept(BaseT obj); // return false to filter out this object
}
