package melvotra.geometry.objs;

import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;

/**
 * Callers compare the result to the input by identity to detect a change, as LineSeg.optimize
 * does.
 */
public interface IPointOptimizer {
	/**
	 * Returns an object from a cache that's equal to this one, so we can save memory in scope of the current optimization factory
	 */
	<T extends Tuple3d> T getExisting(T pt);
	
	/**
	 * Returns an object from a cache that's equal to this one, so we can save memory in scope of the current optimization factory
	 */
	<T extends Tuple2d> T getExisting(T pt);
}
