/*
 * Tests GeomPicker against a camera at (0,0,10) looking down at two squares. Point picks return
 * hits nearest first with the hit point and geometry type. A filter restricts what counts as a
 * hit. Box picks return the objects inside a view-screen rectangle, with its corners given in
 * either order. Obj and square are shared with NavToolsTest as the picking targets there too.
 */
package melvotra.scene3d.picking;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.navtools.View3D;
import melvotra.util.TaskProgress;

/** Picking at a screen point returns the nearer object first; a box returns what it holds. */
public class GeomPickerTest {

	/** A scene object showing one geometry node. */
	public static class Obj implements IPickable {
		/**
		 * The node is public so the tests can take the edited geometry from it.
		 */
		public final IGeomNode node;

		public Obj(IGeomNode node) {
			this.node = node;
		}

		/**
		 * Each pick method passes a DisplayGeom of the node with default props to the matching
		 * static helper on IPickable.
		 */
		@Override
		public void pickPoints(IIsectCollector c, IIsectFilter f, Point3d from, Point3d to, Vector3d r, ITest<AABox> b) {
			IPickable.pickPoints(this, () -> new DisplayGeom(node, IPrimProps.DEF), c, f, from, to, r, b);
		}

		@Override
		public void pickBox(IBoxCollector c, IIsectFilter f, ConvexHull hull) {
			IPickable.pickBox(this, () -> new DisplayGeom(node, IPrimProps.DEF), c, f, hull);
		}

		@Override
		public void getAll(Consumer<Object> c, IIsectFilter f) {
			IPickable.getAll(this, c, f);
		}
	}

	/**
	 * Builds a quad from x0 to x1 and from y -1 to 1, lying flat at height z.
	 */
	public static Obj square(double x0, double x1, double z) {
		return new Obj(GeomNodeUtil.newNode(new NGon(new Point3d[] {
			new Point3d(x0, -1, z), new Point3d(x1, -1, z), new Point3d(x1, 1, z), new Point3d(x0, 1, z)})));
	}

	/** Puts the camera at loc looking at ref. */
	public static void place(Camera cam, Point3d loc, Point3d ref) {
		// The reference is moved first, by the vector from the current reference to ref, and then
		// the location by the vector to loc.
		cam.translateWorld(Util3D.vector(cam.getReference(), ref), true);
		cam.translateWorld(Util3D.vector(cam.getLocation(), loc), false);
	}

	@Test
	public void pickAndPickBox() {
		RenderComponent rc = new RenderComponent();
		rc.setSize(400, 300);
		Camera cam = new Camera();
		place(cam, new Point3d(0, 0, 10), new Point3d());
		View3D view = new View3D(rc, cam);
		// far covers x from -1 to 1 at z = 0. near covers x from 0 to 2 at z = 1, closer to the
		// camera.
		Obj far = square(-1, 1, 0), near = square(0, 2, 1);
		GeomPicker picker = new GeomPicker(view, Arrays.asList(far, near));

		// t = tan(FOV/2). At distance d from the camera, one view screen unit spans d t world
		// units.
		double t = Math.tan(View3D.FIELD_OF_VIEW / 2);
		// View x 0.1 hits the ground at 0.1 × 10t = t. At z = 1, nine units away, it hits 0.1 × 9t
		// = 0.9t, which the two hit points below check.
		List<IsectInfo> hits = new ArrayList<>(picker.pick(new TaskProgress(), GeomPicker.Mode.PICK, new Point2d(0.1, 0), 5, null));
		assertEquals(2, hits.size());
		// near is one unit closer to the camera, so its face hit comes first.
		assertSame(near, hits.get(0).obj);
		assertEquals(GeomType.FACE, hits.get(0).searchType);
		assertTrue(hits.get(0).isectPoint.epsilonEquals(new Point3d(0.9 * t, 0, 1), 1e-9));
		assertSame(far, hits.get(1).obj);
		assertTrue(hits.get(1).isectPoint.epsilonEquals(new Point3d(t, 0, 0), 1e-9));
		// the filter decides what may be hit; nothing lies under the left edge of the view
		hits = new ArrayList<>(picker.pick(new TaskProgress(), GeomPicker.Mode.PICK, new Point2d(0.1, 0), 5, new DefaultFilter(String.class)));
		assertTrue(hits.isEmpty());
		assertTrue(picker.pick(new TaskProgress(), GeomPicker.Mode.PICK, new Point2d(-1.3, 0), 5, null).isEmpty());

		// The box from -0.5 to -0.2 lies left of x = 0, where only far reaches, since near starts
		// at x = 0.
		assertEquals(Arrays.asList(far), new ArrayList<>(picker.pickBox(new Point2d(-0.5, -0.1), new Point2d(-0.2, 0.1), null)));
		// The corners are given max-first. A box straddling x = 0 holds parts of both squares.
		assertEquals(2, picker.pickBox(new Point2d(0.2, 0.1), new Point2d(-0.2, -0.1), null).size());
		assertTrue(picker.pickBox(new Point2d(1.0, 0.1), new Point2d(1.2, -0.1), null).isEmpty());
	}
}
