/*
 * Tests the point, line and plane snap constraints. snapRay returns a pair whose v1 is the ray's
 * point and v2 is the point on the constraint, or null when they never meet. The test also covers
 * snapPoint, transform by a translation, ConstraintUtil.intersect with its
 * NoIntersectionException, and conflict between a view plane and a constraint.
 */
package melvotra.scene3d.picking;

import static org.junit.Assert.*;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.Plane3d;
import melvotra.util.Pair;

/** Point, line and planar constraints snap rays and points, transform, and intersect. */
public class ConstraintTest {
	private static final double TOL = 1e-9;

	@Test
	public void snapTransformIntersect() throws Exception {
		PointConstraint pc = new PointConstraint(new Point3d(1, 2, 3));
		LineConstraint lc = new LineConstraint(new Point3d(0, 0, 0), new Vector3d(1, 0, 0));
		// The plane is z = 2, with normal +z.
		PlanarConstraint plc = new PlanarConstraint(new Plane3d(new Vector3d(0, 0, 1), new Point3d(0, 0, 2)));

		// a ray straight down through (3, 1, *)
		Point3d rayP = new Point3d(3, 1, 10);
		Vector3d rayD = new Vector3d(0, 0, -1);
		Pair<Point3d, Point3d> s = lc.snapRay(rayP, rayD);
		// The ray down through x 3, y 1 comes closest to the x axis at (3,0,0) on the line and at
		// (3,1,0) on the ray.
		assertTrue(s.v2.epsilonEquals(new Point3d(3, 0, 0), TOL));
		assertTrue(s.v1.epsilonEquals(new Point3d(3, 1, 0), TOL));
		assertTrue(plc.snapRay(rayP, rayD).v2.epsilonEquals(new Point3d(3, 1, 2), TOL));
		// A ray along +x runs parallel to the plane z = 2, so there is no snap and the result is
		// null.
		assertNull(plc.snapRay(rayP, new Vector3d(1, 0, 0)));
		// A point constraint ignores the ray and always returns its own point.
		assertEquals(new Point3d(1, 2, 3), pc.snapRay(rayP, rayD).v2);

		Point3d q = new Point3d(5, 6, 7);
		assertTrue(pc.snapPoint(q).epsilonEquals(new Point3d(1, 2, 3), TOL));
		// (5,6,7) projects onto the x axis at (5,0,0) and onto z = 2 at (5,6,2).
		assertTrue(lc.snapPoint(q).epsilonEquals(new Point3d(5, 0, 0), TOL));
		assertTrue(plc.snapPoint(q).epsilonEquals(new Point3d(5, 6, 2), TOL));

		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		// The transform is the identity plus a translation of +1 along z.
		xf.setTranslation(new Vector3d(0, 0, 1));
		// After the translation, the plane is z = 3, the line is the x axis raised to z = 1 and
		// the point is (1,2,4).
		assertTrue(((PlanarConstraint) plc.transform(xf)).snapPoint(q).epsilonEquals(new Point3d(5, 6, 3), TOL));
		assertTrue(lc.transform(xf).snapPoint(q).epsilonEquals(new Point3d(5, 0, 1), TOL));
		assertTrue(pc.transform(xf).snapPoint(q).epsilonEquals(new Point3d(1, 2, 4), TOL));

		// plane x plane -> line; line x plane -> point; parallel planes and skew lines do not meet
		PlanarConstraint xPlane = new PlanarConstraint(new Plane3d(new Vector3d(1, 0, 0), new Point3d(4, 0, 0)));
		// The planes z = 2 and x = 4 meet in the line x = 4, z = 2, which runs along y. So q snaps
		// to (4,6,2).
		ISnapConstraint line = ConstraintUtil.intersect(plc, xPlane);
		assertTrue(line instanceof LineConstraint);
		assertTrue(line.snapPoint(q).epsilonEquals(new Point3d(4, 6, 2), TOL));
		ISnapConstraint pt = ConstraintUtil.intersect(lc, xPlane);
		// The x axis crosses the plane x = 4 at the single point (4,0,0), so every point snaps
		// there.
		assertTrue(pt.snapPoint(q).epsilonEquals(new Point3d(4, 0, 0), TOL));
		// A null operand stands for no constraint, and the other one comes back unchanged.
		assertSame(lc, ConstraintUtil.intersect(null, lc));
		// The pairs are: parallel planes z = 2 and z = 5, the x axis and a vertical line through
		// (0,1,*), which are skew, and the point (1,2,3), which is off the x axis.
		for (ISnapConstraint[] pair : new ISnapConstraint[][] {
				{plc, new PlanarConstraint(new Plane3d(new Vector3d(0, 0, -1), new Point3d(0, 0, 5)))},
				{lc, new LineConstraint(new Point3d(0, 1, 1), new Vector3d(0, 0, 1))},
				{pc, lc}}) {
			try {
				ConstraintUtil.intersect(pair[0], pair[1]);
				fail("should not meet");
			} catch (ConstraintUtil.NoIntersectionException e) {
			}
		}
		// Flipping the normal but passing through z = 2 gives the same plane, and intersect
		// returns the first constraint itself.
		assertSame(plc, ConstraintUtil.intersect(plc, new PlanarConstraint(new Plane3d(new Vector3d(0, 0, -1), new Point3d(1, 1, 2)))));

		// a line pointing into the screen cannot be dragged in that view
		PlanarConstraint view = new PlanarConstraint(new Plane3d(new Vector3d(1, 0, 0), new Point3d()));
		// The view plane has normal x. The x axis points straight into it, so a drag in that view
		// cannot move along it.
		assertTrue(ConstraintUtil.conflict(view, lc));
		// The line x = 4, z = 2 runs along y, inside the view plane, so there is no conflict. With
		// no view plane there is none either.
		assertFalse(ConstraintUtil.conflict(view, line));
		assertFalse(ConstraintUtil.conflict(null, lc));
	}
}
