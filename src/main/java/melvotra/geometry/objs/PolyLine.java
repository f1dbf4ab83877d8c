/*
 * Represents an open curve over a point array as an ILinearCurve, with vertices read by index,
 * reversal, and a segment mesh from PolyUtil. transform and optimize return this when nothing
 * changes, else a new PolyLine.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

/** An open curve through its points. */
public class PolyLine extends ACurve implements ILinearCurve {
	private static final long serialVersionUID = 1L;

	public final Point3d[] points;

	public PolyLine(Point3d[] points) {
		this.points = points;
	}

	@Override
	public int getNumVerts() {
		return points.length;
	}

	@Override
	public Point3d getVert(int ix) {
		return points[ix];
	}

	@Override
	public PolyLine transform(TransformInfo info, int xEditFlags) {
		if(info.isIdentity()) {
			return this;
		}
		return new PolyLine(PolyUtil.transform(points, info.getMatrix()));
	}

	@Override
	public PolyLine optimize(IPointOptimizer ov) {
		Point3d[] pts = PolyUtil.optimize(points, ov);
		return pts != points ? new PolyLine(pts) : this;
	}

	@Override
	public ILinearCurve newCurve(Point3d... pts) {
		return new PolyLine(pts);
	}

	@Override
	public PolyLine reverse() {
		// Fills a new array in reverse order instead of reversing in place, so this curve's points
		// stay as they are.
		Point3d[] pts = new Point3d[points.length];
		for(int i = 0; i < pts.length; i++) {
			pts[i] = points[pts.length - 1 - i];
		}
		return new PolyLine(pts);
	}

	@Override
	public Mesh getSegments(double chordError) {
		return PolyUtil.segments(points, false);
	}
}
