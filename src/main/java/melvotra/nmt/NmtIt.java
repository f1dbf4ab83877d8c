/*
 * Wraps an INmtIterator as an Iterable; every Iterator it returns shares that one native iterator,
 * so the elements can be walked only once.
 */
package melvotra.nmt;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Adapts an INmtIterator for use in a for-each loop. */
public class NmtIt<T> implements Iterable<T> {
	private INmtIterator<T> d_it;

	public NmtIt(INmtIterator<T> it) {
		d_it = it;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return d_it.isValid();
			}

			@Override
			public T next() {
				if (!d_it.isValid())
					throw new NoSuchElementException();
				// Take the current element before next() moves past it.
				T cur = d_it.getCurrent();
				d_it.next();
				return cur;
			}
		};
	}
}
