/*
 * Filtered view of a collection that shows only elements that are instances of the given type or
 * its subtypes; iteration applies the same isInstance test through TypeFilteredIterator.
 */
package melvotra.util;

import java.util.Collection;

public class TypeFilteredCollection<T> extends AFilteredCollection<T, Object> {

	private final Class<T> d_type;
	
	public TypeFilteredCollection(Collection<?> collection, Class<T> type) {
		super(collection);
		d_type = type;
	}

	public Class<T> getType() {
		return d_type;
	}

	@Override
	protected boolean accept(Object t) {
		return d_type.isInstance(t);
	}
	
	@Override
	public TypeFilteredIterator<T> iterator() {
		return new TypeFilteredIterator<T>(getUnfiltered().iterator(), d_type);
	}
}
