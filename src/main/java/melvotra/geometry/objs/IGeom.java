/*
 * Base contract for serializable geometry: bounding box, degree-of-freedom constraints,
 * transforms, primitive counts by type mask, explosion into parts, ray and box picking into
 * collectors, and spatial search delivering primitives to a result. The deprecated intersectsBox
 * default always returns false.
 */
package melvotra.geometry.objs;

import java.io.Serializable;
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

public interface IGeom extends Serializable {
	int XOPT_RETAIN_TYPE = 0x01;
	
	IGeom optimize(IPointOptimizer ov);
	/**
	 * Implementations shown grow the given box by this geometry's points and return that same box.
	 */
	AABox getBoundingBox(AABox bb);
	
	IDOF getDOF();
	IDOF getRetainingDOF();
	
	IGeom transform(TransformInfo info, int xEditFlags);
	boolean isAxisAlignedBlock(TransformInfo xform);
	boolean isShell();
	
	/**
	 * 
	 * @param pmask bitmask of the primitive types to count
	 * @return
	 */
	int getNumPrims(int pmask);
	
	boolean canExplode();
	Collection<IGeom> explode(Collection<IGeom> c);
	
	void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox);
	
	@Deprecated
	default boolean intersectsBox(Object owner, IIsectFilter ifilt, ConvexHull box) {
		return false;
	}
	void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException;
	
	void find(ITest<AABox> test, IResult<? super IPrimitive> result);
	void getAll(IResult<? super IPrimitive> result);
	
	/**
	 * False by default; polygons and line segments override it to true.
	 */
	default boolean getBakeTransform() {
		return false;
	}
}
