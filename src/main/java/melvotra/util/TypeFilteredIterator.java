/*
 * Iterator wrapper that passes on only elements that are instances of the given type; null never
 * passes.
 */
package melvotra.util;

import java.util.Iterator;

public class TypeFilteredIterator<T> extends AFilteredIterator<T, Object> {

	private final Class<T> d_type;
	
	public TypeFilteredIterator(Iterator<?> iterator, Class<T> type) {
		super(iterator);
		d_type = type;
	}

	@Override
	protected boolean accept(Object t) {
		return d_type.isInstance(t);
	}
	
}
