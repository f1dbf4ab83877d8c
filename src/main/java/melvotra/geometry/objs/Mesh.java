/*
 * Stores a vertex array and a flat index array and presents them through IGeom as a list of point,
 * segment, triangle or quad primitives. The type byte fixes the number of vertices per primitive
 * (type + 1), and that number drives both the primitive count and where each primitive starts in
 * the index array. getPrimitives builds primitives fresh on each access, and picking, search and
 * explode all walk that list, so each call allocates new primitive objects. transform and optimize
 * never touch the indices: they return this, or a new Mesh that shares the index array over new
 * vertices.
 */
package melvotra.geometry.objs;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/** Indexed primitives of one type: points (0), line segments (1), triangles (2) or quads (3). */
public class Mesh implements IGeom {
	private static final long serialVersionUID = 1L;

	public final byte primtype;
	public final Point3d[] vertices;
	/** vertex indices, getNumVertsPerPrim() per primitive */
	public final int[] indices;

	public Mesh(Point3d[] vertices, int[] indices, byte primtype) {
		this.vertices = vertices;
		this.indices = indices;
		this.primtype = primtype;
	}

	public static int getNumVertsPerElement(byte primtype) {
		// The count is the type plus one: points 1, segments 2, triangles 3, quads 4.
		return primtype + 1;
	}

	public int getNumVertsPerPrim() {
		return getNumVertsPerElement(primtype);
	}

	private int getPrimMask() {
		// Type 2, type 3 and any other value fall into FACE through the default branch.
		switch(primtype) {
		case 0: return IPrimitive.VERTEX;
		case 1: return IPrimitive.CURVE;
		default: return IPrimitive.FACE;
		}
	}

	@Override
	public int getNumPrims(int pmask) {
		// A mask without this mesh's primitive kind counts 0; otherwise 12 triangle indices give
		// 12 / 3 = 4, and integer division drops trailing indices that don't fill a primitive.
		return (pmask & getPrimMask()) != 0 ? indices.length / getNumVertsPerPrim() : 0;
	}

	private IPrimitive getPrimitive(int prim) {
		// b is the primitive's first index slot: for triangle 2, b = 2 * 3 = 6, so it reads
		// indices 6, 7 and 8.
		int b = prim * getNumVertsPerPrim();
		switch(primtype) {
		case 0: return new Point(vertices[indices[b]]);
		case 1: return new LineSeg(vertices[indices[b]], vertices[indices[b + 1]]);
		case 2: return new Triangle(vertices[indices[b]], vertices[indices[b + 1]], vertices[indices[b + 2]]);
		// Type 3 and any higher value build a four-point NGon from index slots b to b + 3.
		default: return new NGon(new Point3d[] {vertices[indices[b]], vertices[indices[b + 1]], vertices[indices[b + 2]], vertices[indices[b + 3]]});
		}
	}

	/** The primitives, made on access. */
	public List<IPrimitive> getPrimitives() {
		// The list is a live view: size reads the current index count, and each get builds a new
		// primitive, so two gets of one index return distinct objects over the same Point3d
		// instances.
		return new AbstractList<IPrimitive>() {
			@Override
			public IPrimitive get(int ix) {
				return getPrimitive(ix);
			}

			@Override
			public int size() {
				return indices.length / getNumVertsPerPrim();
			}
		};
	}

	@Override
	public Mesh optimize(IPointOptimizer ov) {
		Point3d[] v = PolyUtil.optimize(vertices, ov);
		// The identity of the returned array tells whether any vertex changed; the new mesh shares
		// this mesh's index array.
		return v != vertices ? new Mesh(v, indices, primtype) : this;
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		// Walks indices rather than vertices, so vertices that no primitive references don't
		// enlarge the box, and a shared vertex is added once per use.
		for(int ix : indices) {
			bb.add(vertices[ix]);
		}
		return bb;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}

	@Override
	public boolean getBakeTransform() {
		return true;
	}

	@Override
	public Mesh transform(TransformInfo info, int xEditFlags) {
		if(info.isIdentity()) {
			return this;
		}
		return new Mesh(PolyUtil.transform(vertices, info.getMatrix()), indices, primtype);
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return getPrimMask() == IPrimitive.FACE;
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		// Adds one new primitive per index group; the mesh itself is not added.
		c.addAll(getPrimitives());
		return c;
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		List<IPrimitive> prims = getPrimitives();
		for(int i = 0; i < prims.size(); i++) {
			// Each primitive reports through a collector that GeomUtil.offset derives from the
			// given one and the primitive's index i.
			prims.get(i).pickPoints(GeomUtil.offset(ic, i), ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
		}
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		List<IPrimitive> prims = getPrimitives();
		for(int i = 0; i < prims.size(); i++) {
			prims.get(i).pickBox(owner, ifilt, box, GeomUtil.offset(bc, i));
		}
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		for(IPrimitive p : getPrimitives()) {
			p.find(test, result);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		for(IPrimitive p : getPrimitives()) {
			// Every primitive is marked INSIDE without any test, unlike find, where each primitive
			// applies the test itself.
			result.mark(p, Containment.INSIDE);
		}
	}
}
