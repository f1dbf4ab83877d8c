/*
 * Supplies two shared constant predicates and And, Or and Negate combinators. The constants are
 * singletons: alwaysTrue(p) and alwaysFalse(p) test by identity, and negation, combination and
 * deserialization of a constant all yield one of the two shared instances, so those tests keep
 * working.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Basic predicates: constants and logical combinations.
 */
public class Predicates
{
    /**
     * These two are the only Constant instances handed out, since the constructor is private and
     * readResolve swaps in these.
     */
    private static final Predicate<Object> TRUE = new Constant(true);
    private static final Predicate<Object> FALSE = new Constant(false);

    /** @return the shared predicate accepting everything */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue()
    {
        return (Predicate<T>)TRUE;
    }

    /** @return the shared predicate rejecting everything */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysFalse()
    {
        return (Predicate<T>)FALSE;
    }

    /** @return whether <tt>p</tt> is the shared accept-all predicate */
    public static boolean alwaysTrue(Predicate<?> p)
    {
        return p == TRUE;
    }

    /** @return whether <tt>p</tt> is the shared reject-all predicate */
    public static boolean alwaysFalse(Predicate<?> p)
    {
        return p == FALSE;
    }

    private static final class Constant implements Predicate<Object>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final boolean d_value;

        private Constant(boolean value) { d_value = value; }

        @Override public boolean test(Object t) { return d_value; }

        /**
         * Simplifies instead of wrapping: alwaysTrue().and(p) returns p itself, and
         * alwaysFalse().and(p) returns the false constant.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override public Predicate<Object> and(Predicate<? super Object> other) { return d_value ? (Predicate)other : this; }

        /**
         * Likewise alwaysTrue().or(p) stays the true constant and alwaysFalse().or(p) returns p.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override public Predicate<Object> or(Predicate<? super Object> other) { return d_value ? this : (Predicate)other; }

        @Override public Predicate<Object> negate() { return d_value ? FALSE : TRUE; }

        /**
         * Deserialization yields the shared constant, so identity checks hold for a deserialized
         * predicate.
         */
        private Object readResolve() { return d_value ? TRUE : FALSE; }
    }

    /**
     * Builds no shortcut for constants; a false constant here still costs a call to it.
     */
    public static class And<T> implements Predicate<T>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final Predicate<T> d_a;
        private final Predicate<? super T> d_b;

        public And(Predicate<T> a, Predicate<? super T> b) { d_a = a; d_b = b; }

        /**
         * The second predicate runs only when the first accepts.
         */
        @Override public boolean test(T t) { return d_a.test(t) && d_b.test(t); }
    }

    public static class Or<T> implements Predicate<T>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final Predicate<T> d_a;
        private final Predicate<? super T> d_b;

        public Or(Predicate<T> a, Predicate<? super T> b) { d_a = a; d_b = b; }

        /**
         * The second predicate runs only when the first rejects.
         */
        @Override public boolean test(T t) { return d_a.test(t) || d_b.test(t); }
    }

    public static class Negate<T> implements Predicate<T>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final Predicate<T> d_p;

        public Negate(Predicate<T> p) { d_p = p; }

        @Override public boolean test(T t) { return !d_p.test(t); }
    }
}
