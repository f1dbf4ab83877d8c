/*
 * Represents a polygon with exactly one loop over a point array and answers the loop-based polygon
 * queries from that array. Normal and plane come from Util3D, and triangulation comes from
 * PolyUtil. transform, optimize and flipOrient return this or a new NGon.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collections;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/** Polygon of a single loop. */
public class NGon extends AFace implements IPolygon {
	private static final long serialVersionUID = 1L;

	public final Point3d[] points;

	public NGon(Point3d[] points) {
		this.points = points;
	}

	@Override
	public int getNumLoops() {
		return 1;
	}

	@Override
	public int getNumPoints(int loop) {
		return points.length;
	}

	@Override
	public Point3d getPoint(int loop, int ptIx) {
		// The loop argument is ignored, so every loop number reads from the one array.
		return points[ptIx];
	}

	@Override
	public Vector3d getNormalIfValid(boolean allowCalc) {
		return Util3D.simplePolygonNormal(Arrays.asList(points), allowCalc, 0);
	}

	@Override
	public Plane3d getPlaneIfValid(boolean allowRecalc) {
		return Util3D.simplePolygonPlane(Arrays.asList(points), allowRecalc, 0);
	}

	@Override
	public NGon transform(TransformInfo info, int xEditFlags) {
		return info.isIdentity() ? this : new NGon(PolyUtil.transform(points, info.getMatrix()));
	}

	@Override
	public NGon optimize(IPointOptimizer ov) {
		Point3d[] pts = PolyUtil.optimize(points, ov);
		return pts == points ? this : new NGon(pts);
	}

	@Override
	public NGon flipOrient() {
		// The array is cloned first because Arrays.asList writes through, and reversing in place
		// would change this polygon's points.
		Point3d[] pts = points.clone();
		Collections.reverse(Arrays.asList(pts));
		return new NGon(pts);
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(double chordError, boolean useLoopInfo) {
		return PolyUtil.triangulate(this);
	}

	@Override
	public String toString() {
		return "NGon" + Arrays.toString(points);
	}
}
