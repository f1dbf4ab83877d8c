package melvotra.util;

/**
 * Tests a pair of primitive doubles without boxing them.
 */
public interface BiDoublePredicate {
	
	boolean test(double x, double y);	// equivalent to single arg Predicate
}
