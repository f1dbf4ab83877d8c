/*
 * Builds a small node tree (a scaled root over a translated triangle and an empty node) and checks
 * bounds, prim counts and how an unknown count spreads. It also checks flattening with and without
 * the root transform, pruning, transforming the tree, and the per-node entries that quickFlatten
 * lists.
 */
package melvotra.geometry;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.node.GeomNodeLeaf;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;

/** A node graph flattens, prunes, transforms and reports its bounds. */
public class GeomNodeTest {
	/**
	 * Compares the box corners to within 1e-9 and prints the box on failure.
	 */
	static void assertBox(AABox b, double x0, double y0, double z0, double x1, double y1, double z1) {
		assertTrue(b.toString(), b.getMin().epsilonEquals(new Point3d(x0, y0, z0), 1e-9));
		assertTrue(b.toString(), b.getMax().epsilonEquals(new Point3d(x1, y1, z1), 1e-9));
	}

	@Test
	public void nodeGraph() {
		Triangle tri = new Triangle(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0));
		IGeomNode child = GeomNodeUtil.newNode(TransformUtil.translate(10, 0, 0), tri);
		IGeomNode empty = GeomNodeUtil.newNode(EmptyGeom.INSTANCE);
		assertSame(GeomNodeUtil.EMPTY_NODE, empty);
		// The triangle spans [0,1]x[0,1]. Translating by 10 moves it to x 10..11, and scaling by 2
		// gives x 20..22 and y 0..2.
		IGeomNode root = GeomNodeUtil.newNode(TransformUtil.scale(2, 2, 2), Arrays.asList(child, empty));
		assertBox(root.getBoundingBox(new AABox()), 20, 0, 0, 22, 2, 0);
		// The empty node adds no prims, leaving only the triangle.
		assertEquals(1, root.getNumPrims(IPrimitive.ALL_PRIMTYPES));
		// a child whose count is unknown makes the total unknown
		IGeomNode unknown = new GeomNodeLeaf(TransformUtil.IDENTITY, tri, Elements.NONE) {
			@Override
			public int getNumPrims(int method) {
				return -1;
			}
		};
		// Any child reporting -1 makes the parent's total -1.
		assertEquals(-1, GeomNodeUtil.newNode(Arrays.asList(child, unknown)).getNumPrims(IPrimitive.ALL_PRIMTYPES));
		assertTrue(GeomNodeUtil.newNode(Collections.<IGeomNode>emptyList()).isLeaf());

		// flatten bakes every transform into the geometry, leaving an identity leaf with the same
		// world bounds.
		IGeomNode flat = root.flatten();
		assertTrue(flat.isLeaf());
		assertTrue(flat.getLocalTransform().isIdentity());
		assertBox(flat.getLocalGeom().getBoundingBox(new AABox()), 20, 0, 0, 22, 2, 0);
		// keeping the root transform out of the geometry must keep it on the node
		IGeomNode flatLocal = root.flatten(IGeomNode.OPT_EXCLUDE_ROOT_XFORM);
		// Only the child's translation goes into the geometry (x 10..11); the scale stays on the
		// node, so the world bounds are unchanged.
		assertBox(flatLocal.getLocalGeom().getBoundingBox(new AABox()), 10, 0, 0, 11, 1, 0);
		assertBox(flatLocal.getBoundingBox(new AABox()), 20, 0, 0, 22, 2, 0);

		IGeomNode pruned = root.prune();
		assertTrue(pruned.getChildren().isEmpty());
		assertBox(pruned.getBoundingBox(new AABox()), 20, 0, 0, 22, 2, 0);

		// The translation is applied on top of the tree, lifting the bounds to z = 5.
		IGeomNode moved = root.transform(TransformUtil.translate(0, 0, 5).getInfo());
		assertBox(moved.getBoundingBox(new AABox()), 20, 0, 5, 22, 2, 5);
		assertEquals(3, root.quickFlatten().size()); // one entry per node
		assertSame(tri, root.quickFlatten().get(1).v2);
		// Entry 1 pairs the triangle itself with its accumulated transform, whose x translation of
		// 20 is the scale 2 applied to the offset 10.
		assertEquals(20, root.quickFlatten().get(1).v1.getMatrix().m03, 1e-12);
	}
}
