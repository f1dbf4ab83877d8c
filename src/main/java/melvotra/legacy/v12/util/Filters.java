/*
 * Holders whose readResolve rebuilds each legacy filter from its deserialized fields as a composed
 * java.util.function.Predicate, which replaces the holder object.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Legacy serialized forms of the melvotra.util.Filters filters; each resolves to the current predicate when deserialized.
 */
public class Filters {

	public enum Logic { AND, OR }

	public static class InvertFilter implements Serializable {
		private static final long serialVersionUID = 1L;

		private Predicate<Object> filter;

		private Object readResolve() throws ObjectStreamException {
			return filter.negate();
		}
	}

	public static class CompoundFilter implements Serializable {
		private static final long serialVersionUID = 1L;

		private Logic logic;
		private Predicate<Object> filter1;
		private Predicate<Object> filter2;

		private Object readResolve() throws ObjectStreamException {
			// AND gives filter1.and(filter2); any other logic value gives filter1.or(filter2).
			return logic == Logic.AND ? filter1.and(filter2) : filter1.or(filter2);
		}
	}

	public static class MultiCompoundFilter implements Serializable {
		private static final long serialVersionUID = 1L;

		private Logic logic;
		private Predicate<Object>[] filters;

		private Object readResolve() throws ObjectStreamException {
			// Starts from the identity of the operation, so an empty array yields acceptAll for
			// AND and rejectAll otherwise; filters [a, b] with AND give acceptAll().and(a).and(b).
			Predicate<Object> res = logic == Logic.AND ? melvotra.util.Filters.acceptAll() : melvotra.util.Filters.rejectAll();
			for (Predicate<Object> f : filters)
				res = logic == Logic.AND ? res.and(f) : res.or(f);
			return res;
		}
	}

	public static class CachedFilter implements Serializable {
		private static final long serialVersionUID = 1L;

		private Predicate<Object> filter;

		private Object readResolve() throws ObjectStreamException {
			// Only the wrapped filter survives; nothing cached is carried over.
			return filter;
		}
	}
}
