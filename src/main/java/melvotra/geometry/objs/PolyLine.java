package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.Util3D;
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
		Point3d[] pts = new Point3d[points.length];
		for(int i = 0; i < pts.length; i++) {
			pts[i] = Util3D.xform(info.getMatrix(), points[i]);
		}
		return new PolyLine(pts);
	}

	@Override
	public PolyLine optimize(IPointOptimizer ov) {
		Point3d[] pts = new Point3d[points.length];
		boolean changed = false;
		for(int i = 0; i < pts.length; i++) {
			pts[i] = ov.getExisting(points[i]);
			changed |= pts[i] != points[i];
		}
		return changed ? new PolyLine(pts) : this;
	}

	@Override
	public ILinearCurve newCurve(Point3d... pts) {
		return new PolyLine(pts);
	}

	@Override
	public PolyLine reverse() {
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
