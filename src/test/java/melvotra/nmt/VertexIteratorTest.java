/*
 * Adds three vertices to an NmtModel, then walks them with the Iterable from VertexIterator.it and
 * with the isValid, next and getCurrentLoc cursor, checking the count and the coordinates in order
 * of insertion.
 */
package melvotra.nmt;

import static org.junit.Assert.*;

import org.junit.Test;

public class VertexIteratorTest {
	@Test
	public void iteratesModelVertices() {
		NmtModel model = new NmtModel();
		double pts[][] = { { 0, 0, 0 }, { 1, 2, 3 }, { -4, 5, 6.5 } };
		for (double p[] : pts)
			model.addVertex(p);
		int n = 0;
		for (Vertex v : VertexIterator.it(model)) {
			assertNotNull(v);
			n++;
		}
		assertEquals(3, n);

		VertexIterator it = new VertexIterator(model);
		double loc[] = new double[3];
		for (n = 0; it.isValid(); it.next(), n++) {
			it.getCurrentLoc(loc);
			assertArrayEquals(pts[n], loc, 0);
		}
		assertEquals(3, n);
	}
}
