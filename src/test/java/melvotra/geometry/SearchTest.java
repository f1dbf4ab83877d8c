/*
 * Checks that find walks a transformed node and reports each primitive whose world box passes a
 * test, with the Containment that applied. A triangle that lands outside the test's region is not
 * reported, while getAll reports every primitive.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/** find returns the primitives whose (world) boxes pass the test. */
public class SearchTest {
	@Test
	public void findByBox() {
		// Two triangles at x 0..1 and x 10..11; the node lifts both to z = 100.
		Mesh two = new Mesh(new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0),
				new Point3d(10, 0, 0), new Point3d(11, 0, 0), new Point3d(10, 1, 0)}, new int[] {0, 1, 2, 3, 4, 5}, (byte) 2);
		IGeomNode node = GeomNodeUtil.newNode(Arrays.asList(GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 100), two)));
		// inside x < 5 and z > 50
		ITest<AABox> test = b -> b.getMaxX() < 5 && b.getMinZ() > 50 ? Containment.INSIDE
				: b.getMinX() < 5 && b.getMaxZ() > 50 ? Containment.INTERSECTS : Containment.OUTSIDE;
		List<IPrimitive> found = new ArrayList<>();
		List<Containment> how = new ArrayList<>();
		node.find(test, (p, c) -> { found.add(p); how.add(c); });
		assertEquals(1, found.size());
		assertEquals(Containment.INSIDE, how.get(0));
		// The reported triangle is in world coordinates: its second vertex (1,0,0) carries the
		// +100 lift in z.
		assertEquals(new Point3d(1, 0, 100), ((Triangle)found.get(0)).p2);

		found.clear();
		node.getAll((p, c) -> found.add(p));
		assertEquals(2, found.size());
	}
}
