/*
 * Curves giving a point or an oriented, optionally normalized tangent at parameter t.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface IParametricCurve extends ICurve {
	Point3d get(double t);
	Vector3d getTangent(double t, Orient o, boolean normalize);
}
