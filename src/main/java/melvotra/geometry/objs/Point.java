/*
 * Wraps a single position as a primitive: it counts as one VERTEX, adds its position to bounding
 * boxes, and reports a vertex hit when the filter accepts vertex geometry. It can't be split
 * further, so explode adds the point itself. optimize and transform return a new Point only when
 * the position instance changes or the transform isn't identity.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/** A vertex primitive. */
public class Point implements IPrimitive {
	private static final long serialVersionUID = 1L;

	public final Point3d p;

	public Point(Point3d p) {
		this.p = p;
	}

	@Override
	public Point optimize(IPointOptimizer ov) {
		Point3d n = ov.getExisting(p);
		// A new Point is made only when the optimizer returns a different Point3d instance.
		return n == p ? this : new Point(n);
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		return bb.add(p);
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}

	@Override
	public boolean getBakeTransform() {
		return true;
	}

	@Override
	public Point transform(TransformInfo info, int xEditFlags) {
		return info.isIdentity() ? this : new Point(Util3D.xform(info.getMatrix(), p));
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return false;
	}

	@Override
	public int getNumPrims(int pmask) {
		// Answers 1 only when the mask includes VERTEX, the same mask under which a type-0 Mesh
		// counts its points.
		return (pmask & VERTEX) != 0 ? 1 : 0;
	}

	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		c.add(this);
		return c;
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		if(ifilt.acceptGeomType(owner, GeomType.VERTEX)) {
			// The hit is added at p itself; the pick ray and acceptBox take no part in it.
			ic.addNonFace(owner, p, GeomType.VERTEX);
		}
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		// The point is tested as a zero-length segment from p to p with a 1e-06 tolerance against
		// the box hull.
		if(ifilt.acceptGeomType(owner, GeomType.VERTEX) && box.intersectsLineSeg(p, p, 1e-06)) {
			bc.addNonFace(owner);
		}
	}
}
