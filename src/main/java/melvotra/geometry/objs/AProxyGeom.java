/*
 * Forwards every query to the wrapped geometry, so bounds, picking, search and DOF answers are
 * those of the base. Optimize and transform produce new geometry; the result is wrapped again
 * through the subclass's replace, or this is returned when the base returns itself. Exploding
 * yields the bare base without the wrapper.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/** Wraps a geometry, delegating to it and re-wrapping derived geometry with {@link #replace}. */
public abstract class AProxyGeom implements IProxyGeom {
	private static final long serialVersionUID = 1L;

	public final IGeom geom;

	public AProxyGeom(IGeom geom) {
		this.geom = geom;
	}

	/**
	 * Called only when derived geometry differs from geom, to wrap that geometry in a proxy of the
	 * subclass's kind.
	 */
	protected abstract AProxyGeom replace(IGeom geom);

	@Override
	public IGeom getBase() {
		return geom;
	}

	@Override
	public IGeom optimize(IPointOptimizer ov) {
		IGeom g = geom.optimize(ov);
		// Compares by identity: an optimizer that returns the same object keeps this proxy, so no
		// new wrapper is made.
		return g == geom ? this : replace(g);
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		return geom.getBoundingBox(bb);
	}

	@Override
	public IDOF getDOF() {
		return geom.getDOF();
	}

	@Override
	public IDOF getRetainingDOF() {
		return geom.getRetainingDOF();
	}

	@Override
	public IGeom transform(TransformInfo info, int xEditFlags) {
		IGeom g = geom.transform(info, xEditFlags);
		return g == geom ? this : replace(g);
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return geom.isAxisAlignedBlock(xform);
	}

	@Override
	public boolean isShell() {
		return geom.isShell();
	}

	@Override
	public int getNumPrims(int pmask) {
		return geom.getNumPrims(pmask);
	}

	@Override
	public boolean canExplode() {
		// Always explodable, even when the base is not, because exploding removes the wrapper.
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		c.add(geom);
		return c;
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		geom.pickPoints(ic, ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		geom.pickBox(owner, ifilt, box, bc);
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		geom.find(test, result);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		geom.getAll(result);
	}

	@Override
	public boolean getBakeTransform() {
		return geom.getBakeTransform();
	}
}
