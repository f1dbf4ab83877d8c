/*
 * Draws 500 random points from the holed square's generators and checks each with classify. Plain
 * points must lie on the face and never in the hole, and inset points must be strictly inside.
 * Classify is also checked directly at the hole's centre, off the plane, and on the hole's edge.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.IFace;

/** Random points from a face's point generator lie on the face. */
public class PointGeneratorTest {
	@Test
	public void pointsLieOnFace() {
		GeneralPoly poly = GeomObjectsTest.holed();
		// Fixed seeds make the sequence repeat from run to run.
		Supplier<Point3d> gen = poly.getPointGenerator(new Random(7));
		// With true and 0.1 the generator is expected to keep its points at least 0.1 from every
		// edge.
		Supplier<Point3d> inside = poly.getPointGenerator(new Random(8), true, 0.1);
		int inHole = 0;
		for(int i = 0; i < 500; i++) {
			Point3d p = gen.get();
			assertTrue(p.toString(), poly.classify(p, 1e-9).positive);
			// Counts points strictly inside the 2x2 hole, which must stay 0.
			inHole += p.x > 1 && p.x < 3 && p.y > 1 && p.y < 3 ? 1 : 0;
			assertEquals(IFace.PointClassify.INSIDE, poly.classify(inside.get(), 0.1)); // not within 0.1 of an edge
		}
		assertEquals(0, inHole);
		assertEquals(IFace.PointClassify.OUTSIDE, poly.classify(new Point3d(2, 2, 0), 1e-9));
		assertEquals(IFace.PointClassify.OUTSIDE, poly.classify(new Point3d(0.5, 0.5, 0.1), 1e-9));
		// (1,2,0) lies on the hole's edge x = 1.
		assertEquals(IFace.PointClassify.ON_BOUNDARY, poly.classify(new Point3d(1, 2, 0), 1e-9));
	}
}
