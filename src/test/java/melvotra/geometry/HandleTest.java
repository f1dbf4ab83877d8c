/*
 * Checks that a vertex handle on a PolyLine and on a Triangle moves only its own vertex through
 * begin, modify and end, returns new geometry, and leaves the source object untouched.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.Triangle;

/** A vertex handle moves its vertex through begin/modify/end. */
public class HandleTest {
	@Test
	public void vertexHandles() throws Exception {
		PolyLine line = new PolyLine(new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(2, 0, 0)});
		List<IHandle> handles = new ArrayList<>(line.generateManipHandles());
		assertEquals(3, handles.size());
		// The handles follow vertex order, so index 1 wraps the middle vertex as a Point.
		IHandle h = handles.get(1);
		assertEquals(new Point3d(1, 0, 0), ((Point)h.getGeom().getLocalGeom()).p);
		h.begin(new Point3d(1, 0, 0), null);
		h.modify(new Point3d(1, 5, 0));
		// Each modify places the vertex at the latest point rather than adding up moves, so the
		// earlier (1,5,0) leaves no trace.
		PolyLine moved = (PolyLine)h.modify(new Point3d(1, 1, 0));
		// end returns the geometry from the last modify.
		assertSame(moved, h.end());
		assertEquals(new Point3d(1, 1, 0), moved.getVert(1));
		assertEquals(new Point3d(2, 0, 0), moved.getVert(2));
		// The original line still holds (1,0,0), so each modify builds a new object.
		assertEquals(new Point3d(1, 0, 0), line.getVert(1));

		Triangle tri = new Triangle(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0));
		IHandle th = new ArrayList<IHandle>(tri.generateManipHandles()).get(2);
		th.begin(new Point3d(0, 1, 0), null);
		th.modify(new Point3d(0, 3, 0));
		IPolygon moved2 = (IPolygon)th.end();
		// The result is read as loop 0, vertex 2, the moved corner; the other corners stay where
		// they were.
		assertEquals(new Point3d(0, 3, 0), moved2.getPoint(0, 2));
		assertEquals(new Point3d(1, 0, 0), moved2.getPoint(0, 1));
	}
}
