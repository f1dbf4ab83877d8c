package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import melvotra.scene3d.picking.GeomPicker;

/** Selects by click, or by a rubber-band box when the mouse is dragged between press and release. */
public class SelectionFunc extends AToolFunction<CursorTool> implements ISelector<CursorTool> {

	/** drags shorter than this (pixels) are clicks */
	public static final int DRAG_TOL_PX = 3;

	private final GeomPicker d_picker;
	private final ISelectionLogic d_logic;

	/** view screen point of the press, while a button is down */
	private Point2d t_pressSc;

	public SelectionFunc(final GeomPicker picker, final ISelectionLogic logic) {
		d_picker = picker;
		d_logic = logic;
	}

	@Override
	public Cursor getCursor(final CursorTool tool) {
		return null;
	}

	@Override
	public boolean showDragGuides(final CursorTool tool) {
		return t_pressSc != null;
	}

	@Override
	public void cancel(final CursorTool tool) {
		t_pressSc = null;
	}

	@Override
	public void select(final CursorTool tool, final MouseEvent e) {
		d_logic.selectSingle(tool, e, tool.getP1().referenceSnapSc, d_picker);
	}

	@Override
	public void mousePressed(final CursorTool tool, final MouseEvent e) {
		t_pressSc = new Point2d(tool.getP1().referenceSnapSc);
	}

	@Override
	public void mouseReleased(final CursorTool tool, final MouseEvent e) {
		if (t_pressSc == null) {
			return;
		}
		if (tool.dragAboveTolerance(DRAG_TOL_PX)) {
			d_logic.selectMultiple(tool, e, t_pressSc, tool.getP1().referenceSnapSc, d_picker);
		} else {
			select(tool, e);
		}
		t_pressSc = null;
		tool.repaintSurface();
	}

	@Override
	public void mouseDragged(final CursorTool tool, final MouseEvent e) {
		tool.repaintSurface();
	}

	@Override
	public void mouseMoved(final CursorTool tool, final MouseEvent e) {
	}
}
