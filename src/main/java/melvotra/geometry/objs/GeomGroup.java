/*
 * Holds an unmodifiable ordered list of child geometries and answers queries by visiting every
 * child in order. Bounds accumulate in one box, primitive counts add up, and DOFs are collected
 * without duplicates and combined by IDOF.group. For picking, each child's face indices are
 * shifted by the primitive count of the children before it, so indices across the group form one
 * sequence. Derived groups come from map, which returns this when no child changes.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

/** An aggregate of geometries; prim indices run through the children in order. */
public class GeomGroup implements IGeom {
	private static final long serialVersionUID = 1L;

	public final List<IGeom> children;

	public GeomGroup(Collection<? extends IGeom> children) {
		// Copies the input before wrapping it, so later changes to the caller's collection do not
		// reach the group.
		this.children = Collections.unmodifiableList(new ArrayList<>(children));
	}

	/** New group of the mapped children, or this if none changed. */
	private GeomGroup map(UnaryOperator<IGeom> fn) {
		List<IGeom> result = new ArrayList<>(children.size());
		boolean changed = false;
		for(IGeom g : children) {
			IGeom g2 = fn.apply(g);
			// Compares by reference; if every child returns itself, the group itself is returned
			// and the new list is dropped.
			changed |= g2 != g;
			result.add(g2);
		}
		return changed ? new GeomGroup(result) : this;
	}

	@Override
	public IGeom optimize(IPointOptimizer ov) {
		return map(g -> g.optimize(ov));
	}

	@Override
	public AABox getBoundingBox(AABox bb) {
		for(IGeom g : children) {
			g.getBoundingBox(bb);
		}
		return bb;
	}

	@Override
	public IDOF getDOF() {
		// The insertion-ordered set drops repeated DOFs and keeps first-seen order; for example,
		// two FREE children give a one-element set.
		Set<IDOF> dofs = new LinkedHashSet<>();
		for(IGeom g : children) {
			dofs.add(g.getDOF());
		}
		return IDOF.group(dofs);
	}

	@Override
	public IDOF getRetainingDOF() {
		Set<IDOF> dofs = new LinkedHashSet<>();
		for(IGeom g : children) {
			dofs.add(g.getRetainingDOF());
		}
		return IDOF.group(dofs);
	}

	@Override
	public IGeom transform(TransformInfo info, int xEditFlags) {
		return info.isIdentity() ? this : map(g -> g.transform(info, xEditFlags));
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		for(IGeom g : children) {
			if(!g.isShell()) {
				return false;
			}
		}
		// The group is a shell when all children are shells, but an empty group is not one.
		return !children.isEmpty();
	}

	@Override
	public int getNumPrims(int pmask) {
		int n = 0;
		for(IGeom g : children) {
			n += g.getNumPrims(pmask);
		}
		return n;
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		// Adds only the direct children; nested groups stay whole for the caller to explode again.
		c.addAll(children);
		return c;
	}

	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		int offset = 0;
		for(IGeom g : children) {
			g.pickPoints(GeomUtil.offset(ic, offset), ifilt, owner, pickOrig, pickEnd, pickDir, acceptBox);
			// Counts all primitive types, not only the picked ones, so child k is offset by the
			// total of children 0 to k-1; for example, children with 3 and 2 primitives put the
			// third child's first face at index 5.
			offset += g.getNumPrims(IPrimitive.ALL_PRIMTYPES);
		}
	}

	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		int offset = 0;
		for(IGeom g : children) {
			// Uses the same offsetting as pickPoints, so face indices from box selection match
			// those from point picking.
			g.pickBox(owner, ifilt, box, GeomUtil.offset(bc, offset));
			offset += g.getNumPrims(IPrimitive.ALL_PRIMTYPES);
		}
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		for(IGeom g : children) {
			g.find(test, result);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		for(IGeom g : children) {
			g.getAll(result);
		}
	}
}
