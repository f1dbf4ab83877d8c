/*
 * A single shared geometry with no content: every query finds nothing, bounds are returned as
 * passed in, transform and optimize return the same instance, and exploding adds nothing. Callers
 * test for it by identity against INSTANCE, which readResolve keeps intact across serialization.
 */
package melvotra.geometry.objs;

import java.io.ObjectStreamException;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;

/** The "no geometry" value; compare with ==. */
public final class EmptyGeom implements IGeom {
	private static final long serialVersionUID = 1L;
	public static final EmptyGeom INSTANCE = new EmptyGeom();

	private EmptyGeom() {
	}

	/**
	 * Deserialization would otherwise create a second object and break == checks against INSTANCE.
	 */
	private Object readResolve() throws ObjectStreamException {
		return INSTANCE;
	}

	@Override
	public IGeom optimize(IPointOptimizer ov) {
		return this;
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		// Returns the box untouched, so a box that was empty stays empty.
		return bb;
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
	public IGeom transform(TransformInfo info, int xEditFlags) {
		return this;
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return false;
	}

	/**
	 * Zero for every mask, so a group advances no primitive indices past this child.
	 */
	@Override
	public int getNumPrims(int pmask) {
		return 0;
	}

	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		return c;
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) {
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
	}

	@Override
	public String toString() {
		return "EmptyGeom";
	}
}
