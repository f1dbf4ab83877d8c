/*
 * Builds predicates that accept or reject fixed values, using four private kinds: accept one
 * value, reject one value, accept a collection of values, and reject a collection of values. The
 * public factories pick the smallest kind that fits the input size. An empty input gives acceptAll
 * or rejectAll. Each kind overrides and, or and negate, so combining two of these kinds gives
 * another of them or a constant instead of a nested predicate. The private and/or helpers hold
 * that set arithmetic, and the classes reach them by dispatching on the other predicate's runtime
 * type. Any other predicate is combined by the superclass.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * More filters.
 *
 */
public class Filters extends Predicates {

    // --------------------------------------------------------------------------
    // Basic filters
    // --------------------------------------------------------------------------

    /** Reject everything. */
    public static <T> Predicate<T> rejectAll() {
        return Filters.<T>alwaysFalse();
    }

    /** Reject everything (type safe at point of use) */
    public static <T> Predicate<T> rejectAll( Class<T> type ) {
        // The class argument only fixes T at the call site; it is never read.
        return Filters.<T>alwaysFalse();
    }

    /** Accept everything. */
    public static <T> Predicate<T> acceptAll() {
        return Filters.<T>alwaysTrue();
    }

    /** Accept everything (type safe at point of use) */
    public static <T> Predicate<T> acceptAll( Class<T> type ) {
        return Filters.<T>alwaysTrue();
    }

    /**
     * Construct a filter that rejects one object, and accepts all others.
     */
    public static <T> Predicate<T> reject( T toRejectOnly ) {
        return new ExcludeOne<>( toRejectOnly );
    }

    /**
     * Construct a filter that rejects some objects, and accepts all others.
     */
    public static <T> Predicate<T> reject( T... toReject ) {
        // A single value goes to the one-value overload and becomes ExcludeOne directly. An empty
        // array falls through and ends as acceptAll in the collection overload.
        if ( toReject.length == 1 )
            return reject( toReject[ 0 ] );
        // Fewer than five values are wrapped with Arrays.asList, so membership tests scan the
        // list. Five or more are turned into a collection by Sets.fromArrayHS. Either way, the
        // collection overload then picks the filter kind.
        return reject( toReject.length < 5
                       ? Arrays.asList( toReject )
                       : Sets.fromArrayHS( toReject ) );
    }

    /**
     * Construct a filter that rejects some objects, and accepts all others.
     */
    public static <T> Predicate<T> reject( Collection<T> toReject ) {
        // With nothing to exclude, every object passes.
        if ( toReject.isEmpty() )
            return acceptAll();
        // The size counts duplicates, so a list such as [x, x] reaches ExcludeMultiple rather than
        // ExcludeOne; both accept the same objects.
        if ( toReject.size() == 1 )
            return new ExcludeOne<>( toReject.iterator().next() );
        // The collection is stored as given, not copied, so later changes to it change what the
        // filter rejects.
        return new ExcludeMultiple<>( toReject );
    }

    /**
     * Construct a filter that rejects some objects, and accepts all others.
     */
    public static < T > Predicate< T > reject( Collection< ? > toReject, Class< T > type ) {
        // Takes elements of any type; the class argument only fixes T for the returned predicate
        // and is never read.
        if ( toReject.isEmpty() )
            return acceptAll();
        if ( toReject.size() == 1 )
            return new ExcludeOne<>( toReject.iterator().next() );
        return new ExcludeMultiple<>( toReject );
    }

    /**
     * Construct a filter that accepts only one object, and rejects all others.
     */
    public static <T> Predicate<T> accept( T toAcceptOnly ) {
        return new AcceptOnlyOne<>( toAcceptOnly );
    }

    /**
     * Construct a filter that accepts only some objects, and rejects all others.
     */
    public static <T> Predicate<T> accept( T... toAccept ) {
        // Unlike reject, there is no one-value shortcut here. A single value still ends as
        // AcceptOnlyOne because the collection overload checks the size, and no values at all give
        // rejectAll.
        return accept( toAccept.length < 5
                       ? Arrays.asList( toAccept )
                       : Sets.fromArrayHS( toAccept ) );
    }

    /**
     * Construct a filter that accepts only some objects, and rejects all others.
     */
    public static <T> Predicate<T> accept( Collection<T> toAccept ) {
        // An empty accepted collection lets nothing through.
        if ( toAccept.isEmpty() )
            return rejectAll();
        if ( toAccept.size() == 1 )
            return new AcceptOnlyOne<>( toAccept.iterator().next() );
        return new AcceptOnlyMultiple<>( toAccept );
    }

    /**
     * Construct a filter that accepts only some objects, and rejects all others.
     */
    public static < T > Predicate< T > accept( Collection< ? > toAccept, Class< T > type ) {
        if ( toAccept.isEmpty() )
            return rejectAll();
        if ( toAccept.size() == 1 )
            return new AcceptOnlyOne<>( toAccept.iterator().next() );
        return new AcceptOnlyMultiple<>( toAccept );
    }

    // --------------------------------------------------------------------------
    // Helper functions
    // --------------------------------------------------------------------------

    private static int hashAsSet( Collection< ? > collection ) {
        // Combine hash codes via '+', as that's commutative
        int result = 0;
        // A non-Set is first copied into a HashSet so that each distinct value is added once.
        // Summing makes the result independent of order and repetition, so [b, a, a] and {a, b}
        // give the same hash.
        for ( Object obj : collection instanceof Set ? collection : new HashSet<>( collection ) )
            result += theUtil.hashCode( obj );
        return result;
    }

    private static boolean equalAsSets( Collection< ? > lhs, Collection< ? > rhs ) {
        // Two Sets use Set.equals. Otherwise, unequal sizes fail fast and mutual containsAll
        // decides, so [1, 2] and [2, 1] are equal while [1, 1] and [1] are not.
        return ( lhs instanceof Set && rhs instanceof Set ) ? lhs.equals( rhs )
             : ( lhs.size() != rhs.size() ) ? false
             : lhs.containsAll( rhs ) && rhs.containsAll( lhs );
    }

    /**
     * a OR b: if a already accepts b's value, a alone covers both. Otherwise the union is
     * accepted, e.g. accept {1, 2} or accept 3 gives accept {1, 2, 3}. The raw casts only bridge
     * the wildcard type argument.
     */
    private static <T> Predicate<T> or( AcceptOnlyMultiple<?> a, AcceptOnlyOne<?> b ) {
        if ( a.toInclude.contains( b.toInclude ) ) return (Predicate)a;
        Set result = new HashSet<>( a.toInclude );
        result.add( b.toInclude );
        return accept( result );
    }

    /**
     * not in A OR not b: if b's value is in A, every object passing a also differs from b, so b
     * alone is the result. Otherwise every object passes one of the two.
     */
    private static <T> Predicate<T> or( ExcludeMultiple<?> a, ExcludeOne<?> b ) {
        if ( a.toExclude.contains( b.toExclude ) ) return (Predicate)b;
        return Filters.<T>alwaysTrue();
    }

    /**
     * in A OR not b: if b's value is outside A, anything in A already differs from it, so b covers
     * a. Otherwise a accepts the one value b rejects, and all objects pass.
     */
    private static <T> Predicate<T> or( AcceptOnlyMultiple<?> a, ExcludeOne<?> b ) {
        if ( !a.toInclude.contains( b.toExclude ) ) return (Predicate)b;
        return Filters.<T>alwaysTrue();
    }

    /**
     * in A OR not in B is the same as not in (B minus A), e.g. accept {1, 2} or reject {2, 3}
     * gives reject {3}. If A covers B, reject gets an empty set and returns acceptAll.
     */
    private static <T> Predicate<T> or( AcceptOnlyMultiple<?> a, ExcludeMultiple<?> b ) {
        Set result = new HashSet<>( b.toExclude );
        result.removeAll( a.toInclude );
        return reject( result );
    }

    /**
     * With different values, a's value already passes b, so b is the result. The same value makes
     * the two complementary, and everything passes.
     */
    private static <T> Predicate<T> or( AcceptOnlyOne<?> a, ExcludeOne<?> b ) {
        if ( !theUtil.equal( a.toInclude, b.toExclude ) ) return (Predicate)b;
        return Filters.<T>alwaysTrue();
    }

    /**
     * If b does not exclude a's value, that value already passes b and b is returned. Otherwise
     * the value is taken out of the excluded set, e.g. accept 2 or reject {2, 3} gives reject {3}.
     */
    private static <T> Predicate<T> or( AcceptOnlyOne<?> a, ExcludeMultiple<?> b ) {
        if ( !b.toExclude.contains( a.toInclude ) ) return (Predicate)b;
        Set result = new HashSet<>( b.toExclude );
        result.remove( a.toInclude );
        return reject( result );
    }

    /**
     * not in A AND not b: reject the union, or return just a when b's value is already in A, e.g.
     * reject {1, 2} and reject 3 gives reject {1, 2, 3}.
     */
    private static <T> Predicate<T> and(  ExcludeMultiple<?> a, ExcludeOne<?> b ) {
        if ( a.toExclude.contains( b.toExclude ) ) return (Predicate)a;
        Set result = new HashSet<>( a.toExclude );
        result.add( b.toExclude );
        return reject( result );
    }

    /**
     * Only b's value can pass both, and only if A contains it; otherwise nothing passes.
     */
    private static <T> Predicate<T> and( AcceptOnlyMultiple<?> a, AcceptOnlyOne<?> b ) {
        if ( a.toInclude.contains( b.toInclude ) ) return (Predicate)b;
        return Filters.<T>alwaysFalse();
    }

    /**
     * in A AND not b: if b's value is outside A, the exclusion changes nothing and a is returned.
     * Otherwise the value is removed, e.g. accept {1, 2} and reject 2 gives accept {1}.
     */
    private static <T> Predicate<T> and( AcceptOnlyMultiple<?> a, ExcludeOne<?> b ) {
        if ( !a.toInclude.contains( b.toExclude ) ) return (Predicate)a;
        Set result = new HashSet<>( a.toInclude );
        result.remove( b.toExclude );
        return accept( result );
    }

    /**
     * Accepts the difference A minus B, e.g. accept {1, 2, 3} and reject {2, 4} gives accept {1,
     * 3}; an empty difference ends as rejectAll.
     */
    private static <T> Predicate<T> and( AcceptOnlyMultiple<?> a, ExcludeMultiple<?> b ) {
        Set result = new HashSet<>( a.toInclude );
        result.removeAll( b.toExclude );
        return accept( result );
    }

    /**
     * a is returned unchanged when its value differs from b's; equal values leave nothing that
     * passes both.
     */
    private static <T> Predicate<T> and( AcceptOnlyOne<?> a, ExcludeOne<?> b ) {
        if ( !theUtil.equal( a.toInclude, b.toExclude ) ) return (Predicate)a;
        return Filters.<T>rejectAll();
    }

    /**
     * Same rule as the one-value case, with membership in b's collection in place of equality.
     */
    private static <T> Predicate<T> and( AcceptOnlyOne<?> a, ExcludeMultiple<?> b ) {
        if ( !b.toExclude.contains( a.toInclude ) ) return (Predicate)a;
        return Filters.<T>rejectAll();
    }

    // ------------------------------------------------------------------------
    // Accept only one
    //   - Can flatten and'ing => will always succeed test immedately
    //   - Negation is exclude one
    // ------------------------------------------------------------------------

    private static class AcceptOnlyOne<T> extends APredicate<T> implements Serializable {
        static final long serialVersionUID = 1L;

        /**
         * Passes only objects equal to toInclude by theUtil.equal. And-ing it with any of the four
         * kinds gives back a predicate for that same one value, or a constant.
         */
        public AcceptOnlyOne( Object toInclude ) { this.toInclude = toInclude; }
        public final Object toInclude;

        /**
         * shouldFilter is the exact inverse of test, here and in each other kind.
         */
        @Override public boolean shouldFilter( T object )  { return !theUtil.equal( object, toInclude ); }
        @Override public boolean test        ( T object )  { return  theUtil.equal( object, toInclude ); }
        @Override public boolean equals      ( Object obj ){ return obj instanceof AcceptOnlyOne && theUtil.equal( toInclude, ((AcceptOnlyOne<?>)obj).toInclude ); }
        /**
         * Each kind XORs its value hash with its own constant, so AcceptOnlyOne and ExcludeOne of
         * the same value never hash alike.
         */
        @Override public int     hashCode    ()            { return 0xf23fa3 ^ theUtil.hashCode( toInclude ); }

        /**
         * Dispatches on the other predicate's kind and swaps the arguments where needed to match
         * the helper signatures. The case of two AcceptOnlyOne values is handled inline.
         */
        @Override public Predicate<T> and    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.and( (AcceptOnlyMultiple)other, this );
            if ( other instanceof AcceptOnlyOne      ) return theUtil.equal( toInclude, ((AcceptOnlyOne)other).toInclude ) ? this : Filters.<T>alwaysFalse();
            if ( other instanceof ExcludeOne         ) return Filters.and( this, (ExcludeOne)other );
            if ( other instanceof ExcludeMultiple    ) return Filters.and( this, (ExcludeMultiple)other );
            return super.and( other );
        }

        @Override public Predicate<T> or    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.or( (AcceptOnlyMultiple)other, this );
            // Two different values become a two-value accept through the varargs factory, which
            // yields AcceptOnlyMultiple over a list.
            if ( other instanceof AcceptOnlyOne      ) { AcceptOnlyOne other1 = (AcceptOnlyOne)other; return theUtil.equal( toInclude, other1.toInclude ) ? this : (Predicate)Filters.accept( toInclude, other1.toInclude ); }
            if ( other instanceof ExcludeOne         ) return Filters.or( this, (ExcludeOne)other );
            if ( other instanceof ExcludeMultiple    ) return Filters.or( this, (ExcludeMultiple)other );
            return super.or( other );
        }

        @Override public Predicate<T> negate() {
            // Negation swaps the kind and keeps the same value.
            return new ExcludeOne<>( toInclude );
        }
    }

    // ------------------------------------------------------------------------
    // Exclude one
    //   - Can flatten or'ing => will always succeed test immedately
    //   - Negation is include one
    // ------------------------------------------------------------------------

    private static class ExcludeOne<T> extends APredicate<T> implements Serializable {
        static final long serialVersionUID = 1L;

        public ExcludeOne( Object toExclude ) { this.toExclude = toExclude; }
        public final Object toExclude;

        @Override public boolean shouldFilter( T object )  { return theUtil.equal( toExclude, object ); }
        @Override public boolean test        ( T object )  { return !theUtil.equal( toExclude, object ); }
        @Override public boolean equals      ( Object obj ){ return obj instanceof ExcludeOne && theUtil.equal( toExclude, ((ExcludeOne<?>)obj).toExclude ); }
        @Override public int     hashCode    ()            { return 0x1672349f ^ theUtil.hashCode( toExclude ); }

        @Override public Predicate<T> and    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.and( (AcceptOnlyMultiple)other, this );
            if ( other instanceof AcceptOnlyOne      ) return Filters.and( (AcceptOnlyOne)other, this );
            // Equal exclusions collapse to this; different ones become a two-value reject, which
            // is ExcludeMultiple over a list.
            if ( other instanceof ExcludeOne         ) { ExcludeOne other1 = (ExcludeOne)other; return theUtil.equal( toExclude, other1.toExclude ) ? this : (Predicate)Filters.reject( toExclude, other1.toExclude ); }
            if ( other instanceof ExcludeMultiple    ) return Filters.and( (ExcludeMultiple)other, this );
            return super.and( other );
        }

        @Override public Predicate<T> or    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.or( (AcceptOnlyMultiple)other, this );
            if ( other instanceof AcceptOnlyOne      ) return Filters.or( (AcceptOnlyOne)other, this );
            // Every object differs from at least one of two distinct values, so the disjunction
            // always holds.
            if ( other instanceof ExcludeOne         ) return theUtil.equal( toExclude, ((ExcludeOne)other).toExclude ) ? this
                                                              : Filters.<T>alwaysTrue();
            if ( other instanceof ExcludeMultiple    ) return Filters.or( (ExcludeMultiple)other, this );
            return super.or( other );
        }

        @Override public Predicate<T> negate() {
            return new AcceptOnlyOne<>( toExclude );
        }
    }

    // ------------------------------------------------------------------------
    // Accept multiple
    //   - Can flatten and'ing
    //   - Negation is exclude multiple
    // ------------------------------------------------------------------------

    private static class AcceptOnlyMultiple<T> extends APredicate<T> implements Serializable {
        static final long serialVersionUID = 1L;

        /**
         * The collection is held by reference and its contains method decides membership, so a
         * list is scanned linearly.
         */
        public AcceptOnlyMultiple( Collection<?> toInclude ) { this.toInclude = toInclude; }
        public final Collection<?> toInclude; // Expect this to be a Set

        @Override public boolean shouldFilter( T object )  { return !toInclude.contains( object ); }
        @Override public boolean test        ( T object )  { return  toInclude.contains( object ); }
        /**
         * Equality compares contents through equalAsSets, and hashCode uses the order-free
         * hashAsSet so that the two stay consistent.
         */
        @Override public boolean equals      ( Object obj ){ return obj instanceof AcceptOnlyMultiple && equalAsSets( toInclude, ((AcceptOnlyMultiple<?>)obj).toInclude ); }
        @Override public int     hashCode    ()            { return 0x723498fa ^ hashAsSet( toInclude ); }

        @Override public Predicate<T> and    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) {
                // The intersection is built in a fresh HashSet so that neither operand's
                // collection is changed; no common value ends as rejectAll.
                Set result = new HashSet<>( toInclude );
                result.retainAll( ((AcceptOnlyMultiple<?>)other).toInclude );
                return Filters.accept( result );
            }
            if ( other instanceof AcceptOnlyOne      ) return Filters.and( this, (AcceptOnlyOne)other );
            if ( other instanceof ExcludeOne         ) return Filters.and( this, (ExcludeOne)other );
            if ( other instanceof ExcludeMultiple    ) return Filters.and( this, (ExcludeMultiple)other );
            return super.and( other );
        }

        @Override public Predicate<T> or    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) {
                // Union of the two accepted collections, again in a fresh set.
                Set result = new HashSet<>( toInclude );
                result.addAll( ((AcceptOnlyMultiple<?>)other).toInclude );
                return Filters.accept( result );
            }
            if ( other instanceof AcceptOnlyOne      ) return Filters.or( this, (AcceptOnlyOne)other );
            if ( other instanceof ExcludeOne         ) return Filters.or( this, (ExcludeOne)other );
            if ( other instanceof ExcludeMultiple    ) return Filters.or( this, (ExcludeMultiple)other );
            return super.or( other );
        }

        @Override public Predicate<T> negate() {
            return new ExcludeMultiple<>( toInclude );
        }
    }

    // ------------------------------------------------------------------------
    // Exclude multiple
    //   - Negation is include multiple
    // ------------------------------------------------------------------------

    private static class ExcludeMultiple<T> extends APredicate<T> implements Serializable {
        static final long serialVersionUID = 1L;

        public ExcludeMultiple( Collection<?> toExclude ) { this.toExclude = toExclude; }
        public final Collection<?> toExclude; // Expect this to be a Set

        @Override public boolean shouldFilter( T object )  { return toExclude.contains( object ); }
        @Override public boolean test        ( T object )  { return !toExclude.contains( object ); }
        @Override public boolean equals      ( Object obj ){ return obj instanceof ExcludeMultiple && equalAsSets( toExclude, ((ExcludeMultiple<?>)obj).toExclude ); }
        @Override public int     hashCode    ()            { return 0x72437832 ^ hashAsSet( toExclude ); }

        @Override public Predicate<T> and    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.and( (AcceptOnlyMultiple)other, this );
            if ( other instanceof AcceptOnlyOne      ) return Filters.and( (AcceptOnlyOne)other, this );
            if ( other instanceof ExcludeMultiple    ) {
                ExcludeMultiple other1 = (ExcludeMultiple)other;
                // Rejecting what either one rejects means rejecting the union.
                Set result = new HashSet<>( toExclude );
                result.addAll( other1.toExclude );
                return Filters.reject( result );
            }
            if ( other instanceof ExcludeOne         ) return Filters.and( this, (ExcludeOne)other );
            return super.and( other );
        }

        @Override public Predicate<T> or    ( Predicate<? super T> other ) {
            if ( other instanceof AcceptOnlyMultiple ) return Filters.or( (AcceptOnlyMultiple)other, this );
            if ( other instanceof AcceptOnlyOne      ) return Filters.or( (AcceptOnlyOne)other, this );
            if ( other instanceof ExcludeMultiple    ) {
                ExcludeMultiple other1 = (ExcludeMultiple)other;
                // Or keeps only the values both reject, e.g. reject {1, 2} or reject {2, 3} gives
                // reject {2}; disjoint sets give acceptAll.
                Set result = new HashSet<>( toExclude );
                result.retainAll( other1.toExclude );
                return Filters.reject( result );
            }
            if ( other instanceof ExcludeOne         ) return Filters.or( this, (ExcludeOne)other );
            return super.or( other );
        }

        @Override public Predicate<T> negate() {
            return new AcceptOnlyMultiple<>( toExclude );
        }
    }
}
