/*
 * Serializable base for predicates whose and, or and negate return Predicates wrappers instead of
 * lambdas; shouldFilter is the inverse of test.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.function.Predicate;

public abstract class APredicate<T>
implements Predicate<T>, Serializable
{
	static final long serialVersionUID = 1L;

	@Override
	public Predicate<T> and(Predicate<? super T> other) {
		return new Predicates.And<T>(this, other);
	}

	@Override
	public Predicate<T> or(Predicate<? super T> other) {
		return new Predicates.Or<T>(this, other);
	}

	@Override
	public Predicate<T> negate() {
		return new Predicates.Negate<T>(this);
	}

	public boolean shouldFilter(T t) { return !test(t); }
}
