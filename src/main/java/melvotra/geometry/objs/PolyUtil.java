/*
 * Polygon helpers shared by the polygon classes. A polygon's loops are flattened into one vertex
 * array, with loop starts marking where each loop begins; triangulation, vertex handles and
 * polygon rebuilding all index into that array. Picking projects the polygon to 2D by dropping the
 * normal's largest axis, then tests points by crossing parity; box picking clips the outer loop by
 * each hull plane. Triangulation bridges holes into the outer loop and then clips ears.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.CancelledException;
import melvotra.util.Pair;

public class PolyUtil {
	/**
	 * Tolerance used by pickPoints when classifying the hit point and by pickBox, where it widens
	 * each clipping plane outward.
	 */
	private static final double TOL = 1e-06;

	/**
	 * Exactly three points make a Triangle; any other count, fewer included, makes an NGon.
	 */
	public static IPolygon newPoly(Point3d[] pts) {
		return pts.length == 3 ? new Triangle(pts[0], pts[1], pts[2]) : new NGon(pts);
	}

	public static int getNumVerts(IPolygon poly) {
		int n = 0;
		for(int l = 0; l < poly.getNumLoops(); l++) {
			n += poly.getNumPoints(l);
		}
		return n;
	}

	/** The points of all loops in order, copied if asked. */
	public static Point3d[] getAllVerts(IPolygon poly, boolean copy) {
		Point3d[] result = new Point3d[getNumVerts(poly)];
		int ix = 0;
		for(int l = 0; l < poly.getNumLoops(); l++) {
			for(int i = 0; i < poly.getNumPoints(l); i++) {
				Point3d p = poly.getPoint(l, i);
				result[ix++] = copy ? new Point3d(p) : p;
			}
		}
		return result;
	}

	/**
	 * starts[0] stays 0; each later start adds the previous loop's size, e.g. loops of 4 and 3
	 * points give {0, 4}.
	 */
	static int[] getLoopStarts(IPolygon poly) {
		int[] starts = new int[poly.getNumLoops()];
		for(int l = 1; l < starts.length; l++) {
			starts[l] = starts[l - 1] + poly.getNumPoints(l - 1);
		}
		return starts;
	}

	/**
	 * The list holds the polygon's own Point3d objects, not copies.
	 */
	static List<Point3d> getLoop(IPolygon poly, int loop) {
		List<Point3d> result = new ArrayList<>(poly.getNumPoints(loop));
		for(int i = 0; i < poly.getNumPoints(loop); i++) {
			result.add(poly.getPoint(loop, i));
		}
		return result;
	}

	/** A polygon of the given points, split into loops at the given starts. */
	static IPolygon newPoly(Point3d[] pts, int[] loopStarts) {
		// A single start means a single loop, so the plain constructors apply.
		return loopStarts.length == 1 ? newPoly(pts) : new GeneralPoly(pts, loopStarts);
	}

	public static void getBoundary(List<ICurve> boundary, IPolygon poly) {
		for(int l = 0; l < poly.getNumLoops(); l++) {
			List<Point3d> loop = getLoop(poly, l);
			boundary.add(new ClosedLinearCurve(new PolyLine(loop.toArray(new Point3d[loop.size()]))));
		}
	}

	/** Line-segment mesh through the points, closed back to the first if asked. */
	static Mesh segments(Point3d[] pts, boolean close) {
		// Segment count: 0 for fewer than 2 points, else one per point when closed, one fewer when
		// open. For 4 closed points the modulo makes the last pair (3, 0).
		int n = pts.length < 2 ? 0 : close ? pts.length : pts.length - 1;
		int[] ix = new int[2 * n];
		for(int i = 0; i < n; i++) {
			ix[2 * i] = i;
			ix[2 * i + 1] = (i + 1) % pts.length;
		}
		return new Mesh(pts, ix, (byte) 1);
	}

	/**
	 * Returns null when the mesh has no segments; on equal distances the first segment found wins.
	 */
	static Point3d nearestPoint(Mesh segs, Point3d p) {
		Point3d best = null;
		for(int i = 0; i + 1 < segs.indices.length; i += 2) {
			Point3d q = Inter3D.nearestPointOnLineSeg(segs.vertices[segs.indices[i]], segs.vertices[segs.indices[i + 1]], p);
			if(best == null || q.distanceSquared(p) < best.distanceSquared(p)) {
				best = q;
			}
		}
		return best;
	}

	static Point3d[] transform(Point3d[] pts, Matrix4d m) {
		Point3d[] result = new Point3d[pts.length];
		for(int i = 0; i < pts.length; i++) {
			result[i] = Util3D.xform(m, pts[i]);
		}
		return result;
	}

	/** The optimized points, or the same array if none changed. */
	static Point3d[] optimize(Point3d[] pts, IPointOptimizer ov) {
		Point3d[] result = new Point3d[pts.length];
		boolean changed = false;
		for(int i = 0; i < pts.length; i++) {
			// Compares by identity, so the input array itself comes back when every point is
			// already the existing instance, letting callers test the result with ==.
			result[i] = ov.getExisting(pts[i]);
			changed |= result[i] != pts[i];
		}
		return changed ? result : pts;
	}

	/** Axis (0..2) of the normal's largest component: dropping it maps the polygon to 2D. */
	private static int dropAxis(Vector3d n) {
		double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
		return az >= ax && az >= ay ? 2 : ax >= ay ? 0 : 1;
	}

	private static Point2d to2d(Point3d p, int drop) {
		switch(drop) {
		case 0: return new Point2d(p.y, p.z);
		case 1: return new Point2d(p.z, p.x);
		default: return new Point2d(p.x, p.y);
		}
	}

	/**
	 * Z of (a - o) x (b - o): positive when o, a, b turn counter-clockwise.
	 */
	private static double cross(Point2d o, Point2d a, Point2d b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}

	private static double segDist(Point2d p, Point2d a, Point2d b) {
		double dx = b.x - a.x, dy = b.y - a.y, ll = dx * dx + dy * dy;
		// The projection parameter is clamped to [0, 1]; a zero-length segment measures to a.
		double t = ll == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / ll));
		return p.distance(new Point2d(a.x + t * dx, a.y + t * dy));
	}

	public static IFace.PointClassify classify(IPolygon poly, Point3d p, double tol) {
		Plane3d plane = poly.getPlaneIfValid(true);
		if(plane == null || Math.abs(plane.distance(p)) > tol) {
			return IFace.PointClassify.OUTSIDE;
		}
		int drop = dropAxis(plane.getNormal());
		Point2d q = to2d(p, drop);
		boolean inside = false;
		for(int l = 0; l < poly.getNumLoops(); l++) {
			int n = poly.getNumPoints(l);
			// j trails i by one, so the pair (0, n - 1) covers the closing edge.
			for(int i = 0, j = n - 1; i < n; j = i++) {
				Point2d a = to2d(poly.getPoint(l, i), drop), b = to2d(poly.getPoint(l, j), drop);
				// The boundary test runs before the parity toggle, so a point on any edge returns
				// ON_BOUNDARY.
				if(segDist(q, a, b) <= tol) {
					return IFace.PointClassify.ON_BOUNDARY;
				}
				// Even-odd count over all loops: a point inside a hole crosses both the outer loop
				// and the hole, so it ends outside. The division is safe because a.y and b.y lie
				// on opposite sides of q.y. For the square from -1 to 1 and q = (0, 0), only the
				// edge at x = 1 lies right of q, giving INSIDE.
				if((a.y > q.y) != (b.y > q.y) && q.x < (b.x - a.x) * (q.y - a.y) / (b.y - a.y) + a.x) {
					inside = !inside;
				}
			}
		}
		return inside ? IFace.PointClassify.INSIDE : IFace.PointClassify.OUTSIDE;
	}

	/** Ray pick of the face: the segment pickOrig-pickEnd against the polygon's plane and area. */
	public static void pickPoints(IPolygon poly, IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		if(!ifilt.acceptGeomType(owner, GeomType.FACE) || acceptBox.test(poly.getBoundingBox(new AABox())).negative) {
			return;
		}
		Plane3d plane = poly.getPlaneIfValid(true);
		if(plane == null) {
			return;
		}
		double d0 = plane.distance(pickOrig), d1 = plane.distance(pickEnd);
		// Ends on opposite sides pass, as does one end exactly on the plane; d0 == d1 rejects
		// segments parallel to the plane.
		if(d0 == d1 || (d0 > 0 && d1 > 0) || (d0 < 0 && d1 < 0)) {
			return;
		}
		// Crossing parameter, e.g. d0 = 2 and d1 = -6 give 0.25.
		Point3d pt = Util3D.linesegPoint(pickOrig, pickEnd, d0 / (d0 - d1));
		if(classify(poly, pt, TOL).positive) {
			// The prim index is 0 here; GeomUtil.offset shifts it for callers with several
			// polygons. Face and normal are supplied lazily.
			ic.addFace(owner, pt, 0, () -> poly, () -> poly.getNormal(true));
		}
	}

	/** Box pick of the face: clips its outer loop by the hull's planes. */
	public static void pickBox(Object owner, int polyIx, IPolygon poly, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		if(!ifilt.acceptGeomType(owner, GeomType.FACE)) {
			return;
		}
		// Only the outer loop is clipped; holes do not affect box picks.
		List<Point3d> pts = getLoop(poly, 0);
		for(Plane3d pl : box.getPlanes()) {
			List<Point3d> clipped = new ArrayList<>();
			for(int i = 0; i < pts.size(); i++) {
				Point3d a = pts.get(i), b = pts.get((i + 1) % pts.size());
				// Subtracting TOL keeps vertices up to TOL on the positive side; each vertex kept
				// plus each edge crossing forms the next clipped loop.
				double da = pl.distance(a) - TOL, db = pl.distance(b) - TOL;
				if(da <= 0) {
					clipped.add(a);
				}
				if((da < 0 && db > 0) || (da > 0 && db < 0)) {
					clipped.add(Util3D.linesegPoint(a, b, da / (da - db)));
				}
			}
			pts = clipped;
			// An empty result against any plane means the face lies wholly outside the hull.
			if(pts.isEmpty()) {
				return;
			}
		}
		// The hit point is the plain average of the clipped vertices, not an area centroid.
		Point3d c = new Point3d();
		for(Point3d p : pts) {
			c.add(p);
		}
		c.scale(1.0 / pts.size());
		bc.addFace(owner, polyIx, () -> new Pair<>(c, poly.getNormal(true)));
	}

	/** Triangle mesh of the polygon over getAllVerts; holes are bridged into the outer loop, then ears clipped. */
	static Pair<Mesh, Boolean> triangulate(IPolygon poly) {
		// Mesh indices refer to this uncopied array, so the mesh shares the polygon's Point3d
		// objects.
		Point3d[] verts = getAllVerts(poly, false);
		Vector3d n = Util3D.simplePolygonNormal(getLoop(poly, 0), true, 0.0);
		// With no normal for the outer loop, the projection drops z.
		int drop = dropAxis(n == null ? GeomConstants.VEC3D_ZPOS : n);
		Point2d[] p2 = new Point2d[verts.length];
		for(int i = 0; i < verts.length; i++) {
			p2[i] = to2d(verts[i], drop);
		}
		int[] starts = getLoopStarts(poly);
		List<List<Integer>> loops = new ArrayList<>();
		for(int l = 0; l < starts.length; l++) {
			List<Integer> loop = new ArrayList<>();
			for(int i = 0; i < poly.getNumPoints(l); i++) {
				loop.add(starts[l] + i);
			}
			loops.add(loop);
		}
		// Mirroring every x makes the outer loop counter-clockwise; the 2D points are fresh
		// objects from to2d, so this leaves the polygon untouched.
		if(area(loops.get(0), p2) < 0) {
			for(Point2d p : p2) {
				p.x = -p.x;
			}
		}
		List<Integer> outer = loops.get(0);
		List<List<Integer>> holes = new ArrayList<>(loops.subList(1, loops.size()));
		for(List<Integer> h : holes) {
			// Holes are made clockwise, opposite to the outer loop.
			if(area(h, p2) > 0) {
				Collections.reverse(h);
			}
		}
		// Holes are bridged in order of decreasing rightmost x.
		holes.sort((a, b) -> Double.compare(maxX(b, p2), maxX(a, p2)));
		for(int hi = 0; hi < holes.size(); hi++) {
			List<Integer> hole = holes.get(hi);
			int m = 0;
			for(int i = 1; i < hole.size(); i++) {
				if(p2[hole.get(i)].x > p2[hole.get(m)].x) {
					m = i;
				}
			}
			int mv = hole.get(m), best = -1;
			// Picks the nearest outer vertex whose bridge to the hole's rightmost vertex crosses
			// no edge of the current outer ring or of this hole; without one, vertex 0 is used.
			for(int i = 0; i < outer.size(); i++) {
				int v = outer.get(i);
				if((best < 0 || p2[v].distance(p2[mv]) < p2[outer.get(best)].distance(p2[mv]))
						&& !crossesAny(v, mv, outer, p2) && !crossesAny(v, mv, hole, p2)) {
					best = i;
				}
			}
			if(best < 0) {
				best = 0;
			}
			// The bridge repeats both ends. E.g. outer [0,1,2,3], best 1, hole [4,5,6], m 0 gives
			// [0,1,4,5,6,4,1,2,3].
			List<Integer> merged = new ArrayList<>(outer.subList(0, best + 1));
			for(int i = 0; i <= hole.size(); i++) {
				merged.add(hole.get((m + i) % hole.size()));
			}
			merged.addAll(outer.subList(best, outer.size()));
			outer = merged;
		}
		// A ring of k vertices yields k - 2 triangles; the 9-vertex ring above gives 7.
		int[] tris = new int[3 * Math.max(0, outer.size() - 2)];
		int t = 0;
		boolean clean = true;
		List<Integer> ring = new ArrayList<>(outer);
		while(ring.size() > 3) {
			int ear = -1;
			for(int i = 0; i < ring.size() && ear < 0; i++) {
				if(isEar(ring, i, p2)) {
					ear = i;
				}
			}
			// With no ear found, vertex 0 is clipped anyway and clean becomes false, so each pass
			// still shrinks the ring and the loop ends.
			if(ear < 0) {
				clean = false;
				ear = 0;
			}
			int s = ring.size();
			tris[t++] = ring.get((ear + s - 1) % s);
			tris[t++] = ring.get(ear);
			tris[t++] = ring.get((ear + 1) % s);
			ring.remove(ear);
		}
		if(ring.size() == 3) {
			tris[t++] = ring.get(0);
			tris[t++] = ring.get(1);
			tris[t++] = ring.get(2);
		}
		// copyOf trims the array to the triangles written; the flag tells whether every clip was a
		// real ear.
		return new Pair<>(new Mesh(verts, Arrays.copyOf(tris, t), (byte) 2), clean);
	}

	/**
	 * Shoelace formula: the unit square (0,0), (1,0), (1,1), (0,1) gives 1; clockwise order gives
	 * -1.
	 */
	private static double area(List<Integer> loop, Point2d[] p) {
		double a = 0;
		for(int i = 0; i < loop.size(); i++) {
			Point2d u = p[loop.get(i)], v = p[loop.get((i + 1) % loop.size())];
			a += u.x * v.y - v.x * u.y;
		}
		return a / 2;
	}

	private static double maxX(List<Integer> loop, Point2d[] p) {
		double m = Double.NEGATIVE_INFINITY;
		for(int i : loop) {
			m = Math.max(m, p[i].x);
		}
		return m;
	}

	/** Whether segment a-b properly crosses an edge of the loop not sharing its ends. */
	private static boolean crossesAny(int a, int b, List<Integer> loop, Point2d[] p) {
		for(int i = 0; i < loop.size(); i++) {
			int c = loop.get(i), d = loop.get((i + 1) % loop.size());
			if(c == a || c == b || d == a || d == b) {
				continue;
			}
			if(cross(p[a], p[b], p[c]) * cross(p[a], p[b], p[d]) < 0 && cross(p[c], p[d], p[a]) * cross(p[c], p[d], p[b]) < 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEar(List<Integer> ring, int i, Point2d[] p) {
		int s = ring.size();
		int ia = ring.get((i + s - 1) % s), ib = ring.get(i), ic = ring.get((i + 1) % s);
		Point2d a = p[ia], b = p[ib], c = p[ic];
		// Reflex or flat corners are rejected first.
		if(cross(a, b, c) <= 0) {
			return false;
		}
		for(int v : ring) {
			// Vertices exactly on the triangle's edges also block the ear. Bridge duplicates share
			// an index with a corner, so they are skipped.
			if(v != ia && v != ib && v != ic && cross(a, b, p[v]) >= 0 && cross(b, c, p[v]) >= 0 && cross(c, a, p[v]) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One handle per vertex, in getAllVerts order over all loops.
	 */
	public static Collection<? extends IHandle> generateManipHandles(IPolygon poly) {
		List<IHandle> result = new ArrayList<>();
		for(int i = 0, n = getNumVerts(poly); i < n; i++) {
			result.add(new VertHandle(poly, i));
		}
		return result;
	}

	/** Moves one vertex of a polygon, counting over all its loops. */
	private static class VertHandle implements IHandle {
		private IPolygon d_poly;
		private final int d_ix;
		/**
		 * Working vertex array between begin and end; modify needs begin first, since it is null
		 * otherwise.
		 */
		private Point3d[] t_verts;

		VertHandle(IPolygon poly, int ix) {
			d_poly = poly;
			d_ix = ix;
		}

		@Override
		public IGeomNode getGeom() {
			return GeomNodeUtil.newNode(new Point(getAllVerts(d_poly, false)[d_ix]));
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return null;
		}

		@Override
		public ISnapConstraint getConstraint(Point3d pt) {
			return null;
		}

		@Override
		public void begin(Point3d pt, ISnapConstraint cst) {
			t_verts = getAllVerts(d_poly, false);
		}

		@Override
		public Object modify(Point3d pt) throws ManipException {
			t_verts[d_ix] = pt;
			// The clone keeps the new polygon's array apart from t_verts, which later modify calls
			// keep changing. Loop starts come from the current polygon, so the loop layout stays
			// the same.
			d_poly = newPoly(t_verts.clone(), getLoopStarts(d_poly));
			return d_poly;
		}

		@Override
		public Object end() {
			t_verts = null;
			return d_poly;
		}
	}
}
