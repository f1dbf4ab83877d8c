/*
 * Combines a selection function, an optional manipulation function and optional pan and orbit
 * functions into one tool function. Queries go to getActiveFunc, where a button-2 pan drag or a
 * button-3 orbit drag outranks the function chosen by d_mode. Activation, keys, enter, exit and
 * moves are broadcast to every function, while presses and releases are routed by button and mode.
 * The t_panned and t_orbited flags, set during drags and read on release, keep a right release
 * that ended a pan or orbit from counting as a right click.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Implements an edit tool that supports direct view navigation while
 * editing operations are in progress. It implements a common interface model
 * where "left mouse" performs the current editor operation and "middle mouse"
 * is used for paning and wheel is used for zoom. Additionally, right mouse is
 * used for view orbit and alt-left mouse bypasses the manipulators.
 * 
 */
public class MultiFunc extends AToolFunction<CursorTool> {

	private static final int PAN_BTN = MouseEvent.BUTTON2;
	private static final int ORBIT_BTN = MouseEvent.BUTTON3;
	
	private final IToolFunction<CursorTool> d_orbit;
	private final IToolFunction<CursorTool> d_pan;
	private final ManipFunc d_manip;
	private final SelectionFunc d_select;
	/**
	 * Built in the order manip, select, pan, orbit. Null manip, pan and orbit functions are left
	 * out, so broadcasts only reach the ones present.
	 */
	private final List<IToolFunction<CursorTool>> d_allFuncs;

	/**
	 * Starts as SELECT and becomes MANIP only after a left press leaves the manip function
	 * manipulating.
	 */
	private Mode d_mode;
	
	// record if the current drag was a pan/orbit operation
	private boolean t_panned = false;
	/**
	 * Set by drags and cleared on the matching button's release or on cancel.
	 */
	private boolean t_orbited = false;
	
	public MultiFunc(
			final SelectionFunc select,
			final IToolFunction<CursorTool> orbit,
			final IToolFunction<CursorTool> pan)
	{
		// Without a manip function, left presses always go to selection and the mode never becomes
		// MANIP.
		this(null, select, orbit, pan);
	}
	
	public MultiFunc(
			final ManipFunc manip,
			final SelectionFunc select,
			final IToolFunction<CursorTool> orbit,
			final IToolFunction<CursorTool> pan) {
		d_manip = manip;
		d_select = select;
		d_orbit = orbit;
		d_pan = pan;
		d_mode = Mode.SELECT;
		d_allFuncs = new ArrayList<IToolFunction<CursorTool>>();
		if (d_manip != null) d_allFuncs.add(d_manip);
		d_allFuncs.add(d_select);
		if (d_pan != null) d_allFuncs.add(d_pan);
		if (d_orbit != null) d_allFuncs.add(d_orbit);
	}

	public IToolFunction<CursorTool> getActiveFunc(final CursorTool tool) {
		// A pan or orbit drag takes priority over the mode, so during one, all queries and drags
		// go to that function.
		if (	tool.isDragging(PAN_BTN) && d_pan != null) {
			return d_pan;
		} else
		if (	tool.isDragging(ORBIT_BTN) && d_orbit != null) {
			return d_orbit;
		} else
		switch (d_mode) {
		case MANIP : return d_manip;
		default : return d_select;
		}
	}

	/**
	 * Calls on the current editor to select the current object. Used for example when wanting
	 * to enter property editing mode.
	 */
	public void select(final CursorTool tool, final MouseEvent e) {
		// Only functions that implement ISelector take part; otherwise the call does nothing.
		if (getActiveFunc(tool) instanceof ISelector) {
			((ISelector) getActiveFunc(tool)).select(tool, e);
		}
	}

	@Override
	public Cursor getCursor(final CursorTool tool) {
		return getActiveFunc(tool).getCursor(tool);
	}

	public void activate(final CursorTool tool) {
		// The right button is used here for orbit and for abandoning manipulation on release, so
		// the tool's own right-click cancel is turned off.
		tool.setCancelOnRightClick(false);
		for (final IToolFunction func : d_allFuncs) {
			func.activate(tool);
		}
	}
	
	public void deactivate(final CursorTool tool) {
		for (final IToolFunction func : d_allFuncs) {
			func.deactivate(tool);
		}
	}
	
	public void cancel(final CursorTool tool) {
		// Clears the drag flags, cancels every function and falls back to selection.
		t_panned = false; t_orbited = false;
		for (final IToolFunction func : d_allFuncs) {
			func.cancel(tool);
		}
		d_mode = Mode.SELECT;
	}

	@Override
	public boolean isDrawable(final CursorTool tool) {
		return getActiveFunc(tool).isDrawable(tool);
	}
	
	@Override
	public boolean showDragGuides(final CursorTool tool) {
		return getActiveFunc(tool).showDragGuides(tool);
	}
	@Override
	public boolean enableZoomAboutPoint(final CursorTool tool) {
		// Wheel zoom always centres on the mouse point for this tool.
		return true;
	}

	public boolean isAltMenuAccessEnabled() {
		return false;
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(final CursorTool tool) {
		return getActiveFunc(tool).getSnapInfo(tool);
	}
	
	@Override
	public ISnapConstraint getDefaultConstraint(final CursorTool tool) {
		return getActiveFunc(tool).getDefaultConstraint(tool);
	}
	
	@Override
	public ISnapConstraint getSnapConstraint(final CursorTool tool) {
		return getActiveFunc(tool).getSnapConstraint(tool);
	}
	

	@Override
	public void keyPressed(final CursorTool tool, final KeyEvent e) {
		for (final IToolFunction func : d_allFuncs) {
			func.keyPressed(tool, e);
		}
	}

	@Override
	public void keyReleased(final CursorTool tool, final KeyEvent e) {		
		for (final IToolFunction func : d_allFuncs) {
			func.keyReleased(tool, e);
		}
	}

	public void mouseEntered(final CursorTool tool, final MouseEvent e) {
		for (final IToolFunction func : d_allFuncs) {
			func.mouseEntered(tool, e);
		}
	}

	public void mouseExited(final CursorTool tool, final MouseEvent e) {
		for (final IToolFunction func : d_allFuncs) {
			func.mouseExited(tool, e);
		}
	}
	
	@Override
	public void mouseMoved(final CursorTool tool, final MouseEvent e) {
		for (final IToolFunction func : d_allFuncs) {
			func.mouseMoved(tool, e);
		}
	}

	@Override
	public void mousePressed(final CursorTool tool, final MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Holding Alt keeps the press from the manip function, so no new manipulation starts
			// from it.
			if (d_manip != null && !tool.isKeyPressed(KeyEvent.VK_ALT)) {
				d_manip.mousePressed(tool, e);
			}
			// The mode is decided from the manip function's state after the press. A started or
			// continuing manipulation gives MANIP; otherwise selection receives the press.
			if (d_manip != null && d_manip.isManipulating()) {
				d_mode = Mode.MANIP;
			}
			else {
				d_mode = Mode.SELECT;
				d_select.mousePressed(tool, e);
			}
		} else
		if (e.getButton() == PAN_BTN && d_pan != null) {
			d_pan.mousePressed(tool, e);
		} else
		if (e.getButton() == ORBIT_BTN && d_orbit != null) {
			d_orbit.mousePressed(tool, e);
		}

		// In selection mode, a right press also reaches the selection function, alongside the
		// orbit function.
		if (e.getButton() == MouseEvent.BUTTON3 && d_mode == Mode.SELECT) {
			d_select.mousePressed(tool, e);
		}

		updateToolDisplay(tool);
	}

	@Override
	public void mouseDragged(final CursorTool tool, final MouseEvent e) {
		final IToolFunction func = getActiveFunc(tool);
		func.mouseDragged(tool, e);

		// The flags are set only when the active function is pan or orbit and that button is still
		// dragging. The |= keeps them set through later drag events.
		t_panned |= (func == d_pan && tool.isDragging(PAN_BTN));
		t_orbited |= (func == d_orbit && tool.isDragging(ORBIT_BTN));
		
		updateToolDisplay(tool);
	}
	
	/**
	 * Refreshes mouse properties, the cursor and the native drawing after each press, drag and
	 * release, then repaints.
	 */
	protected void updateToolDisplay(final CursorTool tool) {
		tool.updateMouseProps();
		tool.showToolCursor();
		tool.markNativeDirty();
		tool.repaintSurface();
	}

	public void mouseReleased(final CursorTool tool, final MouseEvent e) {
		// The flags are copied before the branches below clear them, so the mode logic can still
		// tell whether this release ended a pan or orbit.
		final boolean didPan = t_panned;
		final boolean didOrbit = t_orbited;
		
		if (e.getButton() == PAN_BTN && d_pan != null) {
			d_pan.mouseReleased(tool, e);
			t_panned = false;
		} else
		if (e.getButton() == ORBIT_BTN && d_orbit != null) {
			d_orbit.mouseReleased(tool, e);
			t_orbited = false;
		}

		if (d_mode == Mode.SELECT) {
			// In selection mode, a left release, or a right release that ended no pan or orbit,
			// reaches the selection function.
			if (e.getButton() == MouseEvent.BUTTON1 ||
				(e.getButton() == MouseEvent.BUTTON3 && !didOrbit && !didPan)) {
				d_select.mouseReleased(tool, e);
			}
		}
		else
		if (d_mode == Mode.MANIP) {
			assert d_manip != null;
			// A double left click leaves manipulation and hands the release to selection.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
				d_manip.cancel(tool);
				d_mode = Mode.SELECT;
				d_select.mouseReleased(tool, e);
			} else
			if (e.getButton() == MouseEvent.BUTTON3 && !didOrbit && !didPan) {
				// A right click that ended no pan or orbit abandons the manipulation.
				d_manip.cancel(tool);
				d_mode = Mode.SELECT;
			} else
			if (e.getButton() == MouseEvent.BUTTON1) {
				// A plain left release goes to the manip function, and the mode returns to SELECT
				// once that ends the manipulation.
				d_manip.mouseReleased(tool, e);
				if (!d_manip.isManipulating()) {
					d_mode = Mode.SELECT;
				}
			}
		}
		
		updateToolDisplay(tool);
	}
	
	@Override
	public String getStatusMessage(final CursorTool tool) {
		return getActiveFunc(tool).getStatusMessage(tool);
	}

	private enum Mode {
		MANIP,
		SELECT
	}

}
