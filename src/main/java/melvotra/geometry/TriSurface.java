/*
 * Stores triangles with a running sum of their areas so that random points can be drawn evenly
 * over the whole surface. addTris appends triangles and extends the sums. getPointGenerator picks
 * a triangle by binary search on a random fraction of the total area, then picks a point inside
 * that triangle.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** A set of triangles sampled uniformly by area. */
public class TriSurface {
	private final List<Point3d[]> d_tris = new ArrayList<>();
	private double[] d_cumArea = new double[0];

	public void addTris(Point3d[] vertices, int[] triIndices) {
		int n = d_tris.size();
		// Grows the sums by the number of whole index triples; one or two trailing indices are
		// ignored by the loop.
		d_cumArea = Arrays.copyOf(d_cumArea, n + triIndices.length / 3);
		double total = n == 0 ? 0 : d_cumArea[n - 1];
		for(int i = 0; i + 2 < triIndices.length; i += 3) {
			Point3d a = vertices[triIndices[i]], b = vertices[triIndices[i + 1]], c = vertices[triIndices[i + 2]];
			Vector3d cr = Util3D.cross(Util3D.vector(a, b), Util3D.vector(a, c));
			// Half the length of the cross product is the triangle's area; for example, edges
			// (1,0,0) and (0,1,0) add 0.5.
			total += cr.length() / 2;
			d_cumArea[d_tris.size()] = total;
			d_tris.add(new Point3d[] {a, b, c});
		}
	}

	/** Supplies random points on the surface, or null if it has no area. */
	public Supplier<Point3d> getPointGenerator(Random rand) {
		// The count and total are fixed when the generator is made, so triangles added later are
		// never drawn by it.
		final int n = d_tris.size();
		final double total = n == 0 ? 0 : d_cumArea[n - 1];
		return () -> {
			if(total <= 0) {
				return null;
			}
			int ix = Arrays.binarySearch(d_cumArea, 0, n, rand.nextDouble() * total);
			// A miss returns -(insertion point)-1, so -ix-1 is the first sum above the random
			// value; min keeps the index within the stored triangles.
			ix = Math.min(ix < 0 ? -ix - 1 : ix, n - 1);
			Point3d[] t = d_tris.get(ix);
			return Util3D.getRandomPointInTri(t[0], t[1], t[2], rand);
		};
	}
}
