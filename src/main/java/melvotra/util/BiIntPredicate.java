package melvotra.util;

/**
 * Tests a pair of primitive ints without boxing them.
 */
public interface BiIntPredicate {
	
	boolean test(int x, int y);	// equivalent to single arg Predicate
}
