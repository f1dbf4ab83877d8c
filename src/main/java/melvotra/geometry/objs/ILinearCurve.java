/*
 * Curves defined by an indexed vertex list, editable through one drag handle per vertex. A handle
 * snapshots every vertex in begin, replaces its own vertex on each modify and rebuilds the curve
 * through newCurve, returning the new curve; end drops the snapshot and returns the latest curve.
 * begin must precede modify.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

public interface ILinearCurve extends ICurve, IManipulatable {
	int getNumVerts();
	Point3d getVert(int ix);
	@Override
	ILinearCurve transform(TransformInfo info, int xEditFlags);
	@Override
	ILinearCurve optimize(IPointOptimizer ov);
	ILinearCurve newCurve(Point3d... pts);
	ILinearCurve reverse();

	@Override
	default Collection<? extends IHandle> generateManipHandles() {
		List<IHandle> result = new ArrayList<>(getNumVerts());
		for(int ctr  = 0; ctr < getNumVerts(); ctr++) {
			result.add(new Handle(this, ctr));
		}
		return result;
	}
	
	class Handle implements IHandle {
		/**
		 * Not final because each modify replaces it with the rebuilt curve, so equals and getGeom
		 * follow the latest curve.
		 */
		private ILinearCurve d_geom;
		private final int d_ix;
		private Point3d[] t_verts;
		
		public Handle(ILinearCurve geom, int ix) {
			this.d_geom = geom;
			this.d_ix = ix;
		}
		
		@Override
		public boolean equals(Object o) {
			return o == this || o instanceof Handle && ((Handle)o).d_geom == d_geom && ((Handle)o).d_ix == d_ix;
		}
		
		@Override
		public int hashCode() {
			// Index alone stays consistent with equals, which also requires the same curve
			// instance.
			return d_ix;
		}
		
		@Override
		public IGeomNode getGeom() {
			return GeomNodeUtil.newNode(new Point(d_geom.getVert(d_ix)));
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return null;
		}

		@Override
		public ISnapConstraint getConstraint(Point3d pt) {
			return null;
		}
		
		@Override
		public void begin(Point3d pt, ISnapConstraint cst) {
			t_verts = new Point3d[d_geom.getNumVerts()];
			for(int ctr  = 0; ctr < t_verts.length; ctr++) {
				t_verts[ctr] = d_geom.getVert(ctr);
			}
		}
		
		@Override
		public Object modify(Point3d pt) throws ManipException {
			// Writes into the begin-time snapshot, passed whole to newCurve, so repeated edits
			// move only this vertex while the others keep their begin-time positions.
			t_verts[d_ix] = pt;
			d_geom = d_geom.newCurve(t_verts);
			return d_geom;
		}
		
		@Override
		public Object end() {
			t_verts = null;
			return d_geom;
		}
	}
}
