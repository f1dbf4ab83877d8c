/*
 * Curve primitive contract: covariant transform and optimize, segment meshing and point projection
 * within a chord error, reversal, and closure that is false unless overridden.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

public interface ICurve extends IPrimitive {
	@Override
	ICurve transform(TransformInfo info, int xEditFlags);
	@Override
	ICurve optimize(IPointOptimizer ov);
	Mesh getSegments(double chordError);
	Point3d project(Point3d p, double chordError);
	ICurve reverse();
	
	enum Orient {
		POSITIVE, NEGATIVE;
	}
	
	default boolean isClosed() {
		return false;
	}
}
