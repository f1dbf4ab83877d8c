/*
 * Checks basic geometry objects: line segments, triangles, a polygon with a hole, meshes, walls
 * along open and closed curves, a concave n-gon and a solid. It covers their bounds, segments,
 * triangulation, prim counts, transforms and face orientation. Areas and volumes are recomputed
 * here from the triangulated output, so they test the triangles themselves and not just reported
 * numbers.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.SolidGeom;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.WallGeom;
import melvotra.geometry.objs.transform.TransformUtil;

/** Geometry objects give bounds, segments, triangles and prim counts. */
public class GeomObjectsTest {
	static Point3d p(double x, double y, double z) {
		return new Point3d(x, y, z);
	}

	/**
	 * Sums half the cross-product length of two edges of each index triple; this assumes the mesh
	 * holds triangles.
	 */
	static double area(Mesh m) {
		double a = 0;
		for(int i = 0; i < m.indices.length; i += 3) {
			a += Util3D.cross(Util3D.vector(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]]),
					Util3D.vector(m.vertices[m.indices[i]], m.vertices[m.indices[i + 2]])).length() / 2;
		}
		return a;
	}

	/** signed volume enclosed by the faces: positive when they all point out */
	static double volume(IGeom g) {
		double v = 0;
		// Each triangle adds a.(b x c)/6, the signed volume of the tetrahedron it forms with the
		// origin. Over a closed surface the sum is the enclosed volume, and its sign follows the
		// winding. Every exploded part must be an IFace.
		for(IGeom f : g.explode(new ArrayList<>())) {
			Mesh m = ((IFace)f).triangulate(0);
			for(int i = 0; i < m.indices.length; i += 3) {
				v += new Vector3d(m.vertices[m.indices[i]]).dot(Util3D.cross(new Vector3d(m.vertices[m.indices[i + 1]]), new Vector3d(m.vertices[m.indices[i + 2]]))) / 6;
			}
		}
		return v;
	}

	/** 4x4 square with a 2x2 hole */
	static GeneralPoly holed() {
		// The outer loop runs counter-clockwise seen from +Z and the hole loop clockwise, so the
		// area is 16 - 4 = 12.
		return new GeneralPoly(new Point3d[] {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 4, 0),
				p(1, 1, 0), p(1, 3, 0), p(3, 3, 0), p(3, 1, 0)}, new int[] {0, 4});
	}

	@Test
	public void geometryObjects() {
		LineSeg seg = new LineSeg(p(0, 0, 0), p(3, 4, 0));
		assertEquals(p(3, 4, 0), seg.getBoundingBox(new AABox()).getMax());
		assertEquals(2, seg.getSegments(0).indices.length);
		assertEquals(1, seg.getNumPrims(IPrimitive.CURVE));
		assertEquals(0, seg.getNumPrims(IPrimitive.FACE));
		// (5,5) projects past the end, at t = (15+20)/25 = 1.4, and is clamped to the endpoint
		// (3,4,0).
		assertEquals(p(3, 4, 0), seg.project(p(5, 5, 0), 0));
		// Two segments with equal ends must be equal and hash alike, so the set keeps one.
		assertEquals(1, new HashSet<>(Arrays.asList(seg, new LineSeg(p(0, 0, 0), p(3, 4, 0)))).size());

		Triangle tri = new Triangle(p(0, 0, 0), p(2, 0, 0), p(0, 2, 0));
		assertEquals(2.0, area(tri.triangulate(0)), 1e-12);
		assertEquals(1, tri.getNumPrims(IPrimitive.ALL_PRIMTYPES));

		GeneralPoly poly = holed();
		AABox bb = poly.getBoundingBox(new AABox());
		assertEquals(p(0, 0, 0), bb.getMin());
		assertEquals(p(4, 4, 0), bb.getMax());
		List<ICurve> boundary = new ArrayList<>();
		poly.getBoundary(boundary);
		assertEquals(2, boundary.size());
		assertEquals(8, boundary.get(0).getSegments(0).indices.length); // 4 closed segments
		Mesh tris = poly.triangulate(0);
		assertEquals(12.0, area(tris), 1e-9);
		// Eight vertices with one hole triangulate into 8 + 2*1 - 2 = 8 triangles.
		assertEquals(8, tris.indices.length / 3);
		assertEquals(1, poly.getNumPrims(IPrimitive.FACE));

		Mesh mesh = new Mesh(new Point3d[] {p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 1, 1)}, new int[] {0, 1, 2, 0, 2, 3}, (byte) 2);
		assertEquals(2, mesh.getNumPrims(IPrimitive.FACE));
		assertEquals(0, mesh.getNumPrims(IPrimitive.CURVE));
		assertEquals(p(1, 1, 1), mesh.getBoundingBox(new AABox()).getMax());
		assertTrue(mesh.explode(new ArrayList<IGeom>()).stream().allMatch(g -> g instanceof Triangle));

		// a 10 long, 0.5 thick (to the left, +y), 3 high straight wall: 2 caps + 4 sides
		WallGeom wall = new WallGeom(new LineSeg(p(0, 0, 0), p(10, 0, 0)), WallGeom.Alignment.LEFT, 0.5, 3);
		AABox wb = wall.getBoundingBox(new AABox());
		assertEquals(p(0, 0, 0), wb.getMin());
		assertEquals(p(10, 0.5, 3), wb.getMax());
		assertEquals(6, wall.getNumPrims(IPrimitive.FACE));
		// A pure translation keeps the WallGeom type, raising the top to 4.
		IGeom moved = wall.transform(TransformUtil.translate(0, 0, 1).getInfo(), IGeom.XOPT_RETAIN_TYPE);
		assertTrue(moved instanceof WallGeom);
		assertEquals(4, moved.getBoundingBox(new AABox()).getMaxZ(), 1e-12);
		// A 90 degree turn about Z is not kept as a WallGeom; the segment is expected to end at y
		// = 10.
		IGeom turned = wall.transform(TransformUtil.rotate(0, 0, 1, Math.PI / 2).getInfo(), IGeom.XOPT_RETAIN_TYPE);
		assertFalse(turned instanceof WallGeom);
		assertEquals(10, turned.getBoundingBox(new AABox()).getMaxY(), 1e-9);

		// closed reference curve: a ring footprint (caps with a hole), outer and inner sides
		ClosedLinearCurve ring = new ClosedLinearCurve(new PolyLine(new Point3d[] {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 4, 0), p(0, 0, 0)}));
		// RIGHT with thickness 1 puts the material outside the 4x4 ring, so the outline grows to
		// 6x6 and each cap's area is 36 - 16 = 20. Faces: 2 caps + 4 outer + 4 inner = 10.
		WallGeom room = new WallGeom(ring, WallGeom.Alignment.RIGHT, 1, 2);
		assertEquals(10, room.getNumPrims(IPrimitive.FACE));
		assertEquals(p(-1, -1, 0), room.getBoundingBox(new AABox()).getMin());
		List<IGeom> faces = new ArrayList<>(room.explode(new ArrayList<>()));
		assertEquals(20.0, area(((IFace)faces.get(0)).triangulate(0)), 1e-9);
		assertEquals(20.0, area(((IFace)faces.get(1)).triangulate(0)), 1e-9);
		// faces point out of the material, whatever the alignment
		assertEquals(5.0, volume(new WallGeom(new LineSeg(p(0, 0, 0), p(0, 10, 0)), WallGeom.Alignment.RIGHT, 0.2, 2.5)), 1e-9);
		// Cap area 20 times height 2 gives 40.
		assertEquals(40.0, volume(room), 1e-9);
		// concave L shape: ears must skip the reflex corner
		assertEquals(3.0, area(new NGon(new Point3d[] {p(0, 0, 0), p(2, 0, 0), p(2, 1, 0), p(1, 1, 0), p(1, 2, 0), p(0, 2, 0)}).triangulate(0)), 1e-12);

		SolidGeom solid = new SolidGeom(mesh);
		assertEquals(2, solid.getNumPrims(IPrimitive.FACE));
		assertFalse(solid.isShell());
		// Scaling keeps the SolidGeom wrapper; the raised corner (1,1,1) goes to (2,2,2).
		IGeom ms = solid.transform(TransformUtil.scale(2, 2, 2).getInfo(), 0);
		assertTrue(ms instanceof SolidGeom);
		assertEquals(p(2, 2, 2), ms.getBoundingBox(new AABox()).getMax());
		// collapse removes the nested wrapper and leaves the original mesh as the base.
		assertSame(mesh, new SolidGeom(solid).collapse().getBase());
	}
}
