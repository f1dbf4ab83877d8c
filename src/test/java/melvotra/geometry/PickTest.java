/*
 * Picks a small scene by ray and by convex box. The scene is a line segment at x 5..6 and a unit
 * square mesh raised to z = 5. Both collectors append text to hits, and the assertions compare
 * those strings, so the point and vector formats matter.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomType;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;

/** Ray and box picks through a transformed node find the right primitive at the right point. */
public class PickTest {
	final List<String> hits = new ArrayList<>();

	/**
	 * Records a non-face hit as type and point, and a face hit as triangle index, point and
	 * normal. Infinite hits are ignored, and no progress object is given.
	 */
	final IIsectCollector rays = new IIsectCollector() {
		@Override
		public void addNonFace(Object owner, Point3d point, GeomType type) {
			hits.add(type + " " + point);
		}

		@Override
		public void addFace(Object owner, Point3d point, int polyIx, Supplier<IFace> face, Supplier<Vector3d> normal) {
			hits.add("face " + polyIx + " " + point + " " + normal.get());
		}

		@Override
		public void addInfinite(Object owner, Point3d point, GeomType type, IPrimitive prim) {
		}

		@Override
		public TaskProgress getProgress() {
			return null;
		}
	};

	/**
	 * Records a box hit on a face as index and normal, read from the supplied pair.
	 */
	final IBoxCollector boxes = new IBoxCollector() {
		@Override
		public void addNonFace(Object owner) {
			hits.add("nonface");
		}

		@Override
		public void addFace(Object face, int polyIx, Supplier<Pair<Point3d, Vector3d>> inter) {
			hits.add("face " + polyIx + " " + inter.get().v2);
		}
	};

	/** box [x0,x1]x[y0,y1]x[z0,z1]; negative distance inside */
	static ConvexHull box(double x0, double x1, double y0, double y1, double z0, double z1) {
		// Each plane's normal points out of the box. For x0 = 0.6, a point at x = 0.7 lies at -0.7
		// + 0.6 = -0.1, inside that side.
		return new ConvexHull(new Plane3d(-1, 0, 0, x0), new Plane3d(1, 0, 0, -x1), new Plane3d(0, -1, 0, y0),
				new Plane3d(0, 1, 0, -y1), new Plane3d(0, 0, -1, z0), new Plane3d(0, 0, 1, -z1));
	}

	@Test
	public void rayAndBoxPick() throws Exception {
		// Triangle 0 (0,1,2) covers the half where y < x, and triangle 1 (0,2,3) the half where y
		// > x.
		Mesh square = new Mesh(new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0)},
				new int[] {0, 1, 2, 0, 2, 3}, (byte) 2);
		IGeomNode root = GeomNodeUtil.newNode(Arrays.asList(
				GeomNodeUtil.newNode(new LineSeg(new Point3d(5, 0, 0), new Point3d(6, 0, 0))),
				GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 5), square)));
		DefaultFilter all = new DefaultFilter(Object.class);

		// The ray runs straight down at (0.25, 0.75), where y > x, and meets the raised square at
		// z = 5 with normal +Z. The box test answers INTERSECTS for everything, so no node is
		// skipped.
		root.pickPoints(rays, all, "tag", new Point3d(0.25, 0.75, 10), new Point3d(0.25, 0.75, -10), new Vector3d(0, 0, -1),
				b -> Containment.INTERSECTS);
		assertTrue(hits.toString(), hits.contains("face 2 (0.25, 0.75, 5.0) (0.0, 0.0, 1.0)"));
		// Only one face hit is allowed; the line segment is off the ray.
		assertEquals(hits.toString(), 1, hits.stream().filter(h -> h.startsWith("face")).count());

		hits.clear();
		// This box lies where y < x and spans z = 5, so only the square's other triangle is
		// reported.
		root.pickBox("tag", all, box(0.6, 0.9, 0.1, 0.3, 4, 6), boxes);
		assertEquals(Arrays.asList("face 1 (0.0, 0.0, 1.0)"), hits);

		hits.clear();
		// This box reaches the line segment but not the square, giving one non-face hit.
		root.pickBox("tag", all, box(5.5, 7, -1, 1, -1, 1), boxes);
		assertEquals(Arrays.asList("nonface"), hits);
	}
}
