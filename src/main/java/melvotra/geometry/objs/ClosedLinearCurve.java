/*
 * Wraps a linear curve and marks it closed, reading vertices from the wrapped curve and wrapping
 * again whatever transform, optimize, newCurve and reverse return. getSegments builds segments
 * from the vertices and asks for a closing segment only when one is needed.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

/** A linear curve closed from its last vertex back to its first (a repeated first vertex closes it as is). */
public class ClosedLinearCurve extends ACurve implements ILinearCurve {
	private static final long serialVersionUID = 4032153402700153011L;

	public final ILinearCurve curve;

	public ClosedLinearCurve(ILinearCurve curve) {
		this.curve = curve;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public int getNumVerts() {
		return curve.getNumVerts();
	}

	@Override
	public Point3d getVert(int ix) {
		return curve.getVert(ix);
	}

	@Override
	public ClosedLinearCurve transform(TransformInfo info, int xEditFlags) {
		ILinearCurve c = curve.transform(info, xEditFlags);
		// An unchanged inner curve keeps this wrapper, so identity checks by callers still detect
		// that nothing changed.
		return c == curve ? this : new ClosedLinearCurve(c);
	}

	@Override
	public ClosedLinearCurve optimize(IPointOptimizer ov) {
		ILinearCurve c = curve.optimize(ov);
		return c == curve ? this : new ClosedLinearCurve(c);
	}

	@Override
	public ILinearCurve newCurve(Point3d... pts) {
		return new ClosedLinearCurve(curve.newCurve(pts));
	}

	@Override
	public ClosedLinearCurve reverse() {
		return new ClosedLinearCurve(curve.reverse());
	}

	@Override
	public Mesh getSegments(double chordError) {
		Point3d[] pts = new Point3d[getNumVerts()];
		for(int i = 0; i < pts.length; i++) {
			pts[i] = getVert(i);
		}
		// The flag is true only with more than two vertices whose last differs from the first; for
		// example, A,B,C gives true, while A,B,C,A gives false because the repeat already closes
		// the loop.
		return PolyUtil.segments(pts, pts.length > 2 && !pts[0].equals(pts[pts.length - 1]));
	}
}
