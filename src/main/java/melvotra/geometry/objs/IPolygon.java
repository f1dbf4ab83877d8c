/*
 * Planar faces stored as loops of points, with most face and picking behaviour supplied by
 * defaults that delegate to PolyUtil. Normal and projection fall back to a zero vector or the XY
 * plane when none can be derived. Random sampling triangulates the polygon and can retry up to ten
 * samples to return one classified strictly inside.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.TriSurface;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

public interface IPolygon extends IPlanarFace, IManipulatable {
	int getNumLoops();
	int getNumPoints(int loop);
	Point3d getPoint(int loop, int ptIx);
	/**
	 * Grows the given box by every point of every loop; with no loops the box is returned
	 * unchanged.
	 */
	default AABox getBoundingBox(AABox bb) {
		for(int l = 0; l < getNumLoops(); l++) {
			for(int i = 0; i < getNumPoints(l); i++) {
				bb.add(getPoint(l, i));
			}
		}
		return bb;
	}
	default Vector3d getNormal(boolean allowCalc) {
		Vector3d result = getNormalIfValid(allowCalc);
		if(result != null) {
			return result;
		}
		// Falls back to the shared GeomConstants zero vector, so the result is zero-length when no
		// normal can be derived.
		return GeomConstants.VEC3D_ZERO;
	}
	Vector3d getNormalIfValid(boolean allowCalc);
	
	IPolygon transform(TransformInfo info, int xEditFlags);
	IPolygon optimize(IPointOptimizer ov);
	default void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		PolyUtil.pickBox(owner, 0, this, ifilt, box, bc);
	}
	default void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		PolyUtil.pickPoints(this, ic, ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
	}
	IPolygon flipOrient();
	
	default Point3d project(Point3d p) {
		return getPlane(true).projectOntoPlane(p);
	}
	
	default IFace.PointClassify classify(Point3d p, double chordErr) {
		return PolyUtil.classify(this, p, chordErr);
	}
	
	default Collection<? extends IHandle> generateManipHandles() {
		return PolyUtil.generateManipHandles(this);
	}
	
	default IPolygon toPoly(double chordError) {
		// A polygon is already its own polygon form, so the chord error is ignored.
		return this;
	}
	
	default void getBoundary(List<ICurve> boundary) {
		PolyUtil.getBoundary(boundary, this);
	}
	
	default int getNumVerts() {
		return PolyUtil.getNumVerts(this);
	}
	
	default boolean getBakeTransform() {
		return true;
	}
	
	default Supplier<Point3d> getPointGenerator(Random rand) {
		// Triangulates with chord error 0; the resulting triangles feed a TriSurface that does the
		// sampling.
		Mesh m = triangulate(0);
		TriSurface s = new TriSurface();
		s.addTris(m.vertices, m.indices);
		return s.getPointGenerator(rand);
	}
	
	default Supplier<Point3d> getPointGenerator(Random rand, boolean guaranteeLegal, double ce) {
		Supplier<Point3d> gen = getPointGenerator(rand);
		if(!guaranteeLegal) {
			return gen;
		} else {
			return () -> {
				// Up to ten attempts; ON_BOUNDARY and OUTSIDE samples are rejected, and null is
				// returned when all ten fail, so callers must handle null.
				for(int ctr = 0; ctr < 10; ctr++) {
					Point3d p = gen.get();
					if(p != null && classify(p, ce) == IFace.PointClassify.INSIDE) {
						return p;
					}
				}
				return null;
			};
		}
	}
}
