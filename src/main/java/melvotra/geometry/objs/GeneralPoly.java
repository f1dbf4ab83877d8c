/*
 * Stores the points of all loops in one array, with the start index of each loop; a loop's size is
 * the gap to the next start, or to the array end for the last loop. Normal and plane use only the
 * first loop, through the Newell formula. transform, optimize and flipOrient build new polygons
 * that share loopStarts.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/** Polygon of several loops: the first is the outer boundary, the others are holes. */
public class GeneralPoly extends AFace implements IPolygon {
	private static final long serialVersionUID = 1L;

	public final Point3d[] points;
	/** index in points of each loop's first point */
	public final int[] loopStarts;

	public GeneralPoly(Point3d[] points, int[] loopStarts) {
		this.points = points;
		this.loopStarts = loopStarts;
	}

	@Override
	public int getNumLoops() {
		return loopStarts.length;
	}

	@Override
	public int getNumPoints(int loop) {
		// For example, loopStarts {0, 4} with 7 points gives loop 0 four points and loop 1 three.
		return (loop + 1 < loopStarts.length ? loopStarts[loop + 1] : points.length) - loopStarts[loop];
	}

	@Override
	public Point3d getPoint(int loop, int ptIx) {
		return points[loopStarts[loop] + ptIx];
	}

	@Override
	public Vector3d getNormalIfValid(boolean allowCalc) {
		// Uses only the outer loop; the flag is passed as ccw, so false negates the normal, and a
		// degenerate loop gives null.
		return Util3D.simplePolygonNormal(PolyUtil.getLoop(this, 0), allowCalc, 0);
	}

	@Override
	public Plane3d getPlaneIfValid(boolean allowRecalc) {
		return Util3D.simplePolygonPlane(PolyUtil.getLoop(this, 0), allowRecalc, 0);
	}

	@Override
	public GeneralPoly transform(TransformInfo info, int xEditFlags) {
		// An identity transform keeps this object, so callers can compare by reference to detect
		// that nothing changed.
		return info.isIdentity() ? this : new GeneralPoly(PolyUtil.transform(points, info.getMatrix()), loopStarts);
	}

	@Override
	public GeneralPoly optimize(IPointOptimizer ov) {
		Point3d[] pts = PolyUtil.optimize(points, ov);
		return pts == points ? this : new GeneralPoly(pts, loopStarts);
	}

	@Override
	public GeneralPoly flipOrient() {
		Point3d[] pts = new Point3d[points.length];
		for(int l = 0; l < loopStarts.length; l++) {
			int n = getNumPoints(l);
			for(int i = 0; i < n; i++) {
				// Reverses each loop within its own range, so the loop starts stay valid; for
				// example, loop A,B,C becomes C,B,A.
				pts[loopStarts[l] + i] = points[loopStarts[l] + n - 1 - i];
			}
		}
		return new GeneralPoly(pts, loopStarts);
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(double chordError, boolean useLoopInfo) {
		// Both arguments are ignored; the loops are triangulated as stored.
		return PolyUtil.triangulate(this);
	}

	@Override
	public String toString() {
		return "GeneralPoly" + Arrays.toString(points) + Arrays.toString(loopStarts);
	}
}
