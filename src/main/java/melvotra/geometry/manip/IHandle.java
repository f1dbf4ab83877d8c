package melvotra.geometry.manip;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/** A draggable handle that edits the geometry it belongs to. */
public interface IHandle {
	/** geometry drawn and picked for the handle */
	IGeomNode getGeom();
	/** snapping while dragging; null snaps to anything */
	Pair<SnapMode, IIsectFilter> getPickFilter();
	ISnapConstraint getConstraint(Point3d pt);
	void begin(Point3d pt, ISnapConstraint cst);
	/** moves the handle to the point; returns the edited object */
	Object modify(Point3d pt) throws ManipException;
	/** finishes the edit; returns the edited object */
	Object end();
}
