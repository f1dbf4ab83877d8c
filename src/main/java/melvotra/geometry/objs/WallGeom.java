/*
 * Describes a wall by a reference curve, a side, a thickness and a height, and builds its solid on
 * first use. The curve is flattened to points, offset sideways by the thickness, joined into a
 * footprint, and extruded into bottom, top and side faces held in a GeomGroup. That body is cached
 * in a transient field behind a synchronized getter, and the bounds, picking, search, count and
 * explode queries all delegate to it. A translation or equal XY scaling under XOPT_RETAIN_TYPE
 * yields a new wall; other transforms return the transformed body.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/**
 * A vertical wall: the footprint between the reference curve and its offset by the thickness
 * to the aligned side (in XY), extruded up by the height. Its faces are built on demand.
 */
public class WallGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	public enum Alignment {
		LEFT, RIGHT;
	}

	private final ICurve d_refCurve;
	private final Alignment d_alignment;
	private final double d_thickness;
	private final double d_height;
	/**
	 * Cached body; being transient, it is null after deserialization and is rebuilt on first use.
	 */
	private transient IGeom t_body;

	public WallGeom(ICurve refCurve, Alignment alignment, double thickness, double height) {
		d_refCurve = refCurve;
		d_alignment = alignment;
		d_thickness = thickness;
		d_height = height;
	}

	/**
	 * Synchronized so that concurrent callers build and store the body only once.
	 */
	private synchronized IGeom getBody() {
		if(t_body == null) {
			t_body = build();
		}
		return t_body;
	}

	private List<Point3d> getRefPoints() {
		List<Point3d> pts = new ArrayList<>();
		// Flattens with a fixed 0.001 chord error; walking the segment indices 0,1,1,2 visits
		// p0,p1,p1,p2, and the equality check drops the repeated p1.
		Mesh segs = d_refCurve.getSegments(0.001);
		for(int i = 0; i < segs.indices.length; i++) {
			Point3d p = segs.vertices[segs.indices[i]];
			if(pts.isEmpty() || !pts.get(pts.size() - 1).equals(p)) {
				pts.add(p);
			}
		}
		// A closed curve ends on its start point; that copy is removed so each corner appears
		// once, but only when more than two points remain.
		if(pts.size() > 2 && pts.get(0).equals(pts.get(pts.size() - 1))) {
			pts.remove(pts.size() - 1);
		}
		return pts;
	}

	/** Side normal (in XY) of the edge a-b, towards the aligned side. */
	private Vector3d sideNormal(Point3d a, Point3d b) {
		// (-dy, dx) turns the edge direction 90 degrees counter-clockwise, toward the left in XY,
		// and RIGHT flips it: edge (0,0) to (1,0) gives (0,1) for LEFT.
		Vector3d n = new Vector3d(-(b.y - a.y), b.x - a.x, 0);
		n.normalize();
		if(d_alignment == Alignment.RIGHT) {
			n.negate();
		}
		return n;
	}

	private IGeom build() {
		List<Point3d> ref = getRefPoints();
		int n = ref.size();
		if(n < 2) {
			return EmptyGeom.INSTANCE;
		}
		// A closed curve reduced to two points is treated as open.
		boolean closed = d_refCurve.isClosed() && n > 2;
		Point3d[] off = new Point3d[n];
		for(int i = 0; i < n; i++) {
			boolean hasPrev = closed || i > 0, hasNext = closed || i < n - 1;
			// At an open end only one adjacent edge exists, and that edge's normal alone sets the
			// offset direction.
			Vector3d n1 = hasPrev ? sideNormal(ref.get((i + n - 1) % n), ref.get(i)) : null;
			Vector3d n2 = hasNext ? sideNormal(ref.get(i), ref.get((i + 1) % n)) : null;
			Vector3d m = new Vector3d(n1 == null ? n2 : n1);
			if(n1 != null && n2 != null) {
				m.add(n2);
				m.normalize();
				// Miter: the averaged normal is scaled so that its component along each edge
				// normal is 1, which keeps both offset edges exactly the thickness away; normals
				// (0,1) and (1,0) average to (0.707, 0.707), and 1 / 0.707 scales that to (1,1).
				m.scale(1.0 / m.dot(n1));
			}
			off[i] = new Point3d(ref.get(i));
			off[i].scaleAdd(d_thickness, m, off[i]);
		}
		List<Point3d> foot = new ArrayList<>(ref);
		int[] starts;
		if(closed) {
			List<Point3d> offList = Arrays.asList(off);
			// The closed footprint is a ring: the loop with the larger absolute area is outer and
			// starts at index 0, and the other loop follows at index n.
			boolean offOuter = Math.abs(area(offList)) > Math.abs(area(ref));
			foot = new ArrayList<>(offOuter ? offList : ref);
			foot.addAll(offOuter ? ref : offList);
			starts = new int[] {0, n};
		} else {
			// The offset points are appended in reverse, so the reference line and the offset line
			// form one closed outline.
			for(int i = n - 1; i >= 0; i--) {
				foot.add(off[i]);
			}
			starts = new int[] {0};
		}
		for(int l = 0; l < starts.length; l++) {
			List<Point3d> loop = foot.subList(starts[l], l + 1 < starts.length ? starts[l + 1] : foot.size());
			// subList writes through to foot, so reversing a loop here reorders foot itself.
			if((area(loop) < 0) == (l == 0)) {
				Collections.reverse(loop); // outer loop counter-clockwise, inner clockwise
			}
		}
		Point3d[] bottom = foot.toArray(new Point3d[foot.size()]);
		Point3d[] top = new Point3d[bottom.length];
		for(int i = 0; i < top.length; i++) {
			top[i] = new Point3d(bottom[i].x, bottom[i].y, bottom[i].z + d_height);
		}
		List<IGeom> faces = new ArrayList<>();
		// The bottom is flipped so its orientation is opposite to the top's; side quads then run
		// bottom[i], bottom[j], top[j], top[i].
		faces.add(PolyUtil.newPoly(bottom, starts).flipOrient());
		faces.add(PolyUtil.newPoly(top, starts));
		for(int l = 0; l < starts.length; l++) {
			int s = starts[l], e = l + 1 < starts.length ? starts[l + 1] : bottom.length;
			for(int i = s; i < e; i++) {
				// j wraps to the loop's start, so the last side face joins the loop's last point
				// back to its first.
				int j = i + 1 < e ? i + 1 : s;
				faces.add(new NGon(new Point3d[] {bottom[i], bottom[j], top[j], top[i]}));
			}
		}
		return new GeomGroup(faces);
	}

	private static double area(List<Point3d> pts) {
		double a = 0;
		for(int i = 0; i < pts.size(); i++) {
			Point3d u = pts.get(i), v = pts.get((i + 1) % pts.size());
			// Shoelace sum: positive for counter-clockwise order in XY; the unit square
			// (0,0),(1,0),(1,1),(0,1) sums 0+1+1+0 = 2, so the area is 1.
			a += u.x * v.y - v.x * u.y;
		}
		return a / 2;
	}

	@Override
	public IGeom optimize(IPointOptimizer ov) {
		ICurve c = d_refCurve.optimize(ov);
		// Only the reference curve is optimized; a new wall is made when the optimizer returns a
		// different curve.
		return c == d_refCurve ? this : new WallGeom(c, d_alignment, d_thickness, d_height);
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		return getBody().getBoundingBox(bb);
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	/** Stays a wall under translation and scaling only. */
	@Override
	public IDOF getRetainingDOF() {
		return IDOF.NONE;
	}

	/**
	 * With XOPT_RETAIN_TYPE and a transform the wall can take (translate, or scale equally in X and
	 * Y) the result is a wall; otherwise it is the wall's faces transformed.
	 */
	@Override
	public IGeom transform(TransformInfo info, int xEditFlags) {
		if(info.isIdentity()) {
			return this;
		}
		Matrix4d m = info.getMatrix();
		// Equal X and Y factors let the thickness scale by m00, while the height scales by m22: a
		// scale of 2,2,3 doubles the thickness and triples the height.
		if((xEditFlags & XOPT_RETAIN_TYPE) != 0 && info.isAccepted(getRetainingDOF()) && Math.abs(m.m00 - m.m11) < 1e-09) {
			return new WallGeom(d_refCurve.transform(info, xEditFlags), d_alignment, d_thickness * m.m00, d_height * m.m22);
		}
		// Otherwise the cached body is transformed, so the result is no longer a WallGeom.
		return getBody().transform(info, xEditFlags);
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return getBody().isShell();
	}

	@Override
	public int getNumPrims(int pmask) {
		return getBody().getNumPrims(pmask);
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		return getBody().explode(c);
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		getBody().pickPoints(ic, ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		getBody().pickBox(owner, ifilt, box, bc);
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		getBody().find(test, result);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		getBody().getAll(result);
	}
}
