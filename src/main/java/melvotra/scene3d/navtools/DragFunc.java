/*
 * Pans the camera so that the world point grabbed at the press follows the cursor. A press records
 * where the pick ray meets the camera's reference plane. Each drag intersects again and translates
 * the world by the initial point minus the current point, then repaints.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.gui.guiUtil;

/** irrotational pan function -- drag under cursor */
public class DragFunc extends AToolFunction<CursorTool> {

	public static final Cursor CURSOR = guiUtil.createTeciCursor(
			"Drag", "DRAG.gif", 15, 15);

	public static final Icon ICON = guiUtil.loadTeciIcon("drag16.gif");

	/** initial pick point */
	private Point3d d_iniPickPos;
	
	public DragFunc() {
		// nothing to intitalize
	}
	
	@Override
	public Cursor getCursor(CursorTool tool) {
		return CURSOR;
	}

	/** pick point on the reference plane of the camera */
	private Point3d getPickPos(CursorTool tool) {
        Plane3d rp = tool.getView().getCamera().getRefPlane();
        CursorTool.Ray pray = tool.getPickRay();
        // The intersection uses a 1e-9 tolerance and may return null, which mouseDragged checks.
        return Inter3D.linePlaneIntersection(pray.begin, pray.dir, rp, 1e-9);
	}

	@Override
	public boolean isDrawable(CursorTool tool) {
		return false;
	}
	
	@Override
	public void mousePressed(CursorTool tool, MouseEvent e) {
		d_iniPickPos = getPickPos(tool);
	}
	
	@Override
	public void mouseReleased(CursorTool tool, MouseEvent e) {
	}
	
	@Override
	public void mouseDragged(CursorTool tool, MouseEvent e) {	
		Point3d pickPos = getPickPos(tool);
		// A null at either end skips this drag step. A null initial point lasts until the next
		// press.
		if (d_iniPickPos == null || pickPos == null) {
			return;
		}
		Vector3d evec = new Vector3d();
		// evec = initial - current; for example, initial (0,0,0) and current (2,0,0) give
		// (-2,0,0).
		evec.sub(d_iniPickPos, pickPos);
		tool.getView().getCamera().translateWorld(evec, true);
		tool.repaintSurface();
	}

	@Override
	public void mouseMoved(CursorTool tool, MouseEvent e) {
	}
		
}
