/*
 * Checks the geometry transforms by where they move points. TransformUtil builds a rotation, a
 * translation and a uniform scale, and these are combined with concatenate, which applies its
 * argument first and the receiver second. The combined transform is compared against worked
 * points, its inverse and its matrix form. A mirror plane then covers negative scale and returning
 * to identity. TransformInfo shows which IDOF values, alone or grouped, accept each transform.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.RotateXform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;

/** Transforms concatenate, invert and move points; IDOF accepts or refuses them. */
public class TransformTest {
	/**
	 * The transformer works in place, so the point is copied first and the caller's point is left
	 * unchanged.
	 */
	static Point3d apply(ITransform t, Point3d p) {
		Point3d r = new Point3d(p);
		t.getTransformer().transform(r);
		return r;
	}

	@Test
	public void transformsAndDOF() throws Exception {
		ITransform rot = TransformUtil.rotate(0, 0, 1, Math.PI / 2);
		ITransform move = TransformUtil.translate(1, 2, 3);
		ITransform scale = TransformUtil.scale(2, 2, 2);
		// rotate first, then move
		ITransform t = move.concatenate(rot);
		// Worked: a quarter turn about z takes (1,0,0) to (0,1,0), and the move by (1,2,3) then
		// gives (1,3,3).
		assertTrue(apply(t, new Point3d(1, 0, 0)).epsilonEquals(new Point3d(1, 3, 3), 1e-12));
		assertTrue(apply(t.invert(), new Point3d(1, 3, 3)).epsilonEquals(new Point3d(1, 0, 0), 1e-12));
		Point3d viaMatrix = new Point3d(1, 0, 0);
		// The scale runs first: (1,0,0) becomes (2,0,0), the turn gives (0,2,0), and the move
		// gives (1,4,3).
		t.concatenate(scale).toMatrix(false).transform(viaMatrix);
		assertTrue(viaMatrix.epsilonEquals(new Point3d(1, 4, 3), 1e-12));

		ITransform mirror = TransformUtil.mirror(new Plane3d(new Vector3d(1, 0, 0), new Point3d(1, 0, 0)));
		// The plane passes through x=1 with its normal on x, so x=3 reflects to 2·1−3 = −1.
		assertTrue(apply(mirror, new Point3d(3, 5, 0)).epsilonEquals(new Point3d(-1, 5, 0), 1e-12));
		assertTrue(mirror.concatenate(mirror).isIdentity());
		assertTrue(mirror.getInfo().hasNegativeScale());
		// no turn: a plain axis, not NaN
		assertEquals(new AxisAngle4d(0, 0, 1, 0), new RotateXform(1, 0, 0, 0).getAxisAngle());

		TransformInfo rotInfo = rot.getInfo();
		assertTrue(rotInfo.isAccepted(IDOF.ALIGNED));
		// A quarter turn about z counts as ALIGNED, but a 45° turn does not.
		assertFalse(TransformUtil.rotate(0, 0, 1, Math.PI / 4).getInfo().isAccepted(IDOF.ALIGNED));
		assertFalse(rotInfo.isAccepted(IDOF.NONE));
		assertTrue(move.concatenate(scale).getInfo().isAccepted(IDOF.NONE));
		assertFalse(mirror.getInfo().isAccepted(IDOF.NONE));
		// A zero y scale makes the transform singular, so INVERTIBLE refuses it.
		assertFalse(TransformUtil.scale(1, 0, 1).getInfo().isAccepted(IDOF.INVERTIBLE));
		IDOF both = IDOF.group(IDOF.ALIGNED, IDOF.NONE);
		assertTrue(scale.getInfo().isAccepted(both));
		// ALIGNED alone accepts rot, but the group refuses it because NONE refuses rot, while the
		// uniform scale passes both.
		assertFalse(rotInfo.isAccepted(both));
	}
}
