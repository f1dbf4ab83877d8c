/*
 * Replaces itself on deserialization with the current melvotra.geometry.objs.WallGeom, carrying
 * alignment, thickness and height over unchanged. The reference curve is first reduced to a vertex
 * list by getReferenceVerts, which drops consecutive vertices equal in XY. readResolve then
 * rebuilds the curve as closed if its ends meet, or as a fresh segment or polyline if vertices
 * were dropped.
 */
package melvotra.legacy.v14.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.ILinearCurve;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyLine;
import melvotra.util.Pair;

public class WallGeom implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final double NONLINEAR_CURVE_TOL = 0.001;

	private ICurve refCurve;
	private melvotra.geometry.objs.WallGeom.Alignment alignment;
	private double thickness;
	private double height;

	public Object readResolve() throws ObjectStreamException {

		// v1 holds the reduced vertices and v2 tells whether any were dropped; v2 is only ever
		// true for linear curves.
		final Pair<Point3d[], Boolean> refVerts = getReferenceVerts();

		// Ends that meet, e.g. (0,0),(1,0),(0,0), give a ClosedLinearCurve even when nothing was
		// dropped.
		if (isWrapped(refVerts.v1))
			return new melvotra.geometry.objs.WallGeom(//
					new ClosedLinearCurve(new PolyLine(refVerts.v1)), alignment, thickness, height);

		final ICurve newRefCurve;
		// Unchanged curves keep the original object; two remaining vertices give a LineSeg, e.g.
		// (0,0),(0,0),(1,0) becomes one segment from (0,0) to (1,0).
		if (!refVerts.v2)
			newRefCurve = refCurve;
		else
			newRefCurve = refVerts.v1.length == 2 ? //
					new LineSeg(refVerts.v1[0], refVerts.v1[1]) : new PolyLine(refVerts.v1);

		return new melvotra.geometry.objs.WallGeom(//
				newRefCurve, alignment, thickness, height);
	}

	private static boolean isWrapped(final Point3d[] verts) {
		// Unlike equal2d this also compares Z, within 1e-9; fewer than three vertices never count
		// as closed.
		return verts.length >= 3 && verts[0].epsilonEquals(verts[verts.length - 1], 1e-9);
	}

	private Pair<Point3d[], Boolean> getReferenceVerts() {

		final List<Point3d> pts;
		boolean replaced = false;
		if (refCurve instanceof ILinearCurve) {

			final ILinearCurve linearRefCurve = (ILinearCurve) refCurve;

			pts = new ArrayList<Point3d>(linearRefCurve.getNumVerts());

			// remove any duplicate vertices
			Point3d prev = null;
			for (int i = 0; i < linearRefCurve.getNumVerts(); ++i) {
				final Point3d cur = linearRefCurve.getVert(i);
				if (prev == null)
					pts.add(cur);
				else if (!equal2d(prev, cur))
					pts.add(cur);
				else
					replaced = true;

				prev = cur;
			}

		} else {
			// An empty segment mesh yields no vertices and false, so readResolve keeps the
			// original curve.
			final Mesh segs = refCurve.getSegments(NONLINEAR_CURVE_TOL);
			if (segs.indices.length == 0)
				return new Pair<Point3d[], Boolean>(new Point3d[0], false);

			pts = new ArrayList<Point3d>(segs.indices.length / 2 - 1);
			Point3d prev = null;
			// Index pairs are segment start and end; the start of each pair plus the final end
			// vertex rebuild the chain when segments join end to start.
			for (int i = 0; i < segs.indices.length; i += 2) {
				final Point3d cur = segs.vertices[segs.indices[i]];
				if ((prev == null) || !equal2d(prev, cur))
					pts.add(cur);

				prev = cur;
			}

			final Point3d last = segs.vertices[segs.indices[segs.indices.length - 1]];
			if ((prev == null) || !equal2d(prev, last))
				pts.add(last);
		}

		final Point3d[] retVal = pts.toArray(new Point3d[pts.size()]);

		return new Pair<Point3d[], Boolean>(retVal, replaced);
	}

	/**
	 * Exact comparison of X and Y only, so vertices differing just in Z count as duplicates.
	 */
	private static boolean equal2d(final Point3d p1, final Point3d p2) {
		return p1.x == p2.x && p1.y == p2.y;
	}
}
