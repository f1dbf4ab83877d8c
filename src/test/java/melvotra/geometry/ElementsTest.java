/*
 * Exercises Elements on two triangles that share an edge: face normals for each winding, fixing
 * orientations across the shared edge, and the same normals from a group of separate polygons. It
 * also checks a decompress/compress round trip, angle-limited smoothing of vertex normals, and
 * turning a flat list of values into an ElementMesh that optimize reduces to one value per prim.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.elem.ElementFlattened;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.UniformProps;

/** Normals and orientation for a mesh and for polygons; compress/decompress round-trips. */
public class ElementsTest {
	/**
	 * These are the expected face normals. For v0,v1,v2: (1,0,0)x(0,1,0) = (0,0,1). For v0,v1,v3:
	 * (1,0,0)x(0,0,1) = (0,-1,0).
	 */
	static final Vector3d Z = new Vector3d(0, 0, 1), NEG_Y = new Vector3d(0, -1, 0);

	@Test
	public void normalsOrientsAndCompression() {
		// tri 0 in the XY plane, tri 1 folded up into the XZ plane, both sharing edge 0-1 the same way round
		Point3d[] v = {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0), new Point3d(0, 0, 1)};
		// Primtype 2 with six indices gives two triangles taken in triples.
		Mesh mesh = new Mesh(v, new int[] {0, 1, 2, 0, 1, 3}, (byte) 2);
		IElemSource<Vector3d> n = Elements.generateNormals(mesh, Elements.CCW, false);
		assertTrue(n.getPrimElement(0).epsilonEquals(Z, 1e-12));
		assertTrue(n.getPrimElement(1).epsilonEquals(NEG_Y, 1e-12));
		// Using CW winding instead flips each normal, so triangle 0 points down.
		IElemSource<Vector3d> cw = Elements.generateNormals(mesh, Elements.CW, false);
		assertTrue(cw.getPrimElement(0).epsilonEquals(new Vector3d(0, 0, -1), 1e-12));

		// Both triangles run along edge 0->1 in the same direction, so consistent orientation
		// requires the second to be treated as CW.
		IElemSource<Elements.Orient> fixed = Elements.fixFaceOrients(mesh, Elements.CCW, new UniformProps(IPrimProps.DEF));
		assertEquals(Elements.Orient.CCW, fixed.getPrimElement(0));
		assertEquals(Elements.Orient.CW, fixed.getPrimElement(1));
		// two separate triangles keep their own orientations
		Mesh apart = new Mesh(new Point3d[] {v[0], v[1], v[2], new Point3d(5, 0, 0), new Point3d(6, 0, 0), new Point3d(5, 1, 0)}, new int[] {0, 1, 2, 3, 4, 5}, (byte) 2);
		// With no shared edge, each triangle keeps the orientation given for it per prim, so the
		// second stays CW.
		IElemSource<Elements.Orient> own = Elements.fixFaceOrients(apart, new ElementMesh<>(ElementMesh.Mapping.PER_PRIM,
				new Elements.Orient[] {Elements.Orient.CCW, Elements.Orient.CW}, 3), new UniformProps(IPrimProps.DEF));
		assertEquals(Elements.Orient.CW, own.getPrimElement(1));

		// The NGon lies in the plane y = 0. Its first edges (1,0,0) and (1,0,1) cross to (0,-1,0),
		// the same normal as mesh triangle 1.
		GeomGroup polys = new GeomGroup(Arrays.asList(new Triangle(v[0], v[1], v[2]),
				new NGon(new Point3d[] {v[0], v[1], new Point3d(1, 0, 1), v[3]})));
		IElemSource<Vector3d> pn = Elements.generateNormals(polys, Elements.CCW, false);
		assertTrue(pn.getPrimElement(0).epsilonEquals(Z, 1e-12));
		assertTrue(pn.getPrimElement(1).epsilonEquals(NEG_Y, 1e-12));

		// The normals are expanded into a flattened form with two prims. compress must give back
		// the same per-prim values.
		ElementFlattened<Vector3d> flat = Elements.decompress(n, 3, 2, false);
		assertEquals(2, flat.getNumPrims());
		assertTrue(flat.getPrimElement(0).epsilonEquals(Z, 1e-12));
		assertTrue(flat.getPrimElement(1).epsilonEquals(NEG_Y, 1e-12));
		IElemSource<Vector3d> back = Elements.compress(Elements.NORMAL, flat);
		assertTrue(back.getPrimElement(0).epsilonEquals(Z, 1e-12));
		assertTrue(back.getPrimElement(1).epsilonEquals(NEG_Y, 1e-12));
	}

	/**
	 * Returns the point at angle deg from +Y toward +Z on the unit circle in the YZ plane.
	 */
	static Point3d tilt(double deg) {
		return new Point3d(0, Math.cos(Math.toRadians(deg)), Math.sin(Math.toRadians(deg)));
	}

	@Test
	public void smoothingAndMeshes() {
		// three faces about the X axis, tilted -30, 30 and 10 degrees: the last joins only the closest group
		Mesh fan = new Mesh(new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), tilt(-30), tilt(30), tilt(10)},
				new int[] {0, 1, 2, 0, 1, 3, 0, 1, 4}, (byte) 2);
		// Each face normal is (0, -sin d, cos d), so the faces are 60, 40 and 20 degrees apart
		// pairwise. The face at 10 groups with the face at 30, not with both, so face 0 keeps its
		// own normal (0, 0.5, 0.866) even though it is within 50 degrees of face 2.
		IElemSource<Vector3d> n = Elements.generateNormals(fan, Elements.CCW, Math.toRadians(50));
		Vector3d first = new Vector3d(0, Math.sin(Math.toRadians(30)), Math.cos(Math.toRadians(30)));
		assertTrue(n.getPrimVertElement(0, 0).toString(), n.getPrimVertElement(0, 0).epsilonEquals(first, 1e-9));

		// Six values at 3 per prim give prim 0 all 5s and prim 1 all 1s. Because every prim's
		// vertices agree, optimize is expected to give PER_PRIM while still answering per vertex.
		ElementMesh<Integer> m = Elements.toMesh(Integer.class, Arrays.asList(5, 5, 5, 1, 1, 1), 3, true);
		assertEquals(Integer.valueOf(1), m.getPrimVertElement(1, 0));
		ElementMesh<Integer> perPrim = (ElementMesh<Integer>) m.optimize(Integer.class);
		assertEquals(ElementMesh.Mapping.PER_PRIM, perPrim.mapping);
		assertEquals(Integer.valueOf(1), perPrim.getPrimVertElement(1, 2));
	}
}
