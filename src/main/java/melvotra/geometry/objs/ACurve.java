/*
 * Provides the shared behaviour of curves: each curve is a single CURVE primitive, is not a shell,
 * cannot be exploded and bakes its transforms. Bounds, projection, point picking and box picking
 * all work on the mesh that subclasses return from getSegments. Chord error 0 is passed wherever
 * no tolerance is supplied.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/** Base of curve primitives; picks through the curve's segments. */
public abstract class ACurve implements ICurve {
	private static final long serialVersionUID = 1L;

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
		// Counts one primitive only when the mask includes the CURVE bit.
		return (pmask & CURVE) != 0 ? 1 : 0;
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
	public AABox getBoundingBox(AABox bb) {
		return getSegments(0).getBoundingBox(bb);
	}

	@Override
	public Point3d project(Point3d p, double chordError) {
		return PolyUtil.nearestPoint(getSegments(chordError), p);
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		getSegments(0).pickPoints(ic, ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		// Curves can only be picked as edges, so a filter that rejects EDGE skips the whole curve.
		if(!ifilt.acceptGeomType(owner, GeomType.EDGE)) {
			return;
		}
		Mesh m = getSegments(0);
		// Indices are read in pairs, each pair being one line segment of the mesh.
		for(int i = 0; i + 1 < m.indices.length; i += 2) {
			// The 1e-06 tolerance widens the hull slightly, so segments that touch its boundary
			// still count.
			if(box.intersectsLineSeg(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]], 1e-06)) {
				bc.addNonFace(owner);
				// Stops after the first hit so that the owner is reported only once.
				return;
			}
		}
	}
}
