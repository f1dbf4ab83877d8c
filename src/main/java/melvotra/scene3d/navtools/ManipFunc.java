/*
 * Lets the user drag or type the position of a manipulator handle through a ManipMgr. While idle,
 * each mouse move picks handles under the cursor and selects the most precise one. A left press
 * begins manipulation at that hit, and later moves and drags feed the tool's last constrained snap
 * point to the manager. A left release after a change commits it. Typed offsets arrive through
 * valueEditorChanged, are turned into a target point and passed to the manager the same way, while
 * updateManip writes the live distance, point and delta back into the editor.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.gui.ValueEditor;
import melvotra.scene3d.gui.IOffset;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.picking.ConstraintUtil;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;
import melvotra.util.theUtil;

public class ManipFunc extends AToolFunction<CursorTool> implements ValueEditor.IListener {

	private final IToolController d_controller;
	private final ManipMgr d_manipMgr;
	private final GeomPicker d_picker;
	/**
	 * Screen tolerance handed to the picker when it searches for handles under the cursor.
	 */
	private final double d_pickTol;
	/**
	 * Only used to configure the value editor; the conversions in valueEditorChanged and
	 * updateManip read length units from the controller and the model view instead.
	 */
	private final IUnitSrc d_lenUnit;
	
	private final static Logger LOGGER = Logger.getLogger(ManipFunc.class.getName());
	
	// the active tool is kept for value edit callbacks, which carry no tool
	private ValueEditor d_valueEditor;
	/**
	 * Set by activate and cleared by deactivate. valueEditorChanged needs it to commit and
	 * endManip resets it, because editor callbacks carry no tool.
	 */
	private CursorTool t_tool;
	
	public ManipFunc(
			final IToolController controller, 
			final ManipMgr manipMgr, 
			final GeomPicker picker, 
			final double pickTol, 
			final IUnitSrc lenUnit)
	{
		d_controller = controller;
		d_manipMgr = manipMgr;
		d_picker = picker;
		d_pickTol = pickTol;
		d_lenUnit = lenUnit;
	}

	public boolean isAltMenuAccessEnabled() {
		return false;
	}
	
	@Override
	public void activate(final CursorTool tool) {
		t_tool = tool;
		// Dropping the cached editor makes each activation build a fresh editor on the current
		// tool's attached component, rather than reuse one from an earlier activation.
		d_valueEditor = null;
		getValueEditor(tool).attach();
	}

	@Override
	public void deactivate(final CursorTool tool) {
		// getValueEditor creates an editor here if none exists yet, so detach always has an
		// instance to act on.
		getValueEditor(tool).detach();
		t_tool = null;
	}
	
	/**
	 * Builds the editor once per activation and registers this object as its listener, which is
	 * how typed values reach valueEditorChanged. It is configured for offset entry in d_lenUnit.
	 */
	protected ValueEditor getValueEditor(final CursorTool tool) {
		if (d_valueEditor != null) {
			return d_valueEditor;
		}
		d_valueEditor = new ValueEditor(tool.getAttachedComponent());
		d_valueEditor.addListener(this);
		ValueEditorUtil.configure(d_valueEditor, d_lenUnit, ValueEditorUtil.OFFSET);
		
		return d_valueEditor;
	}

	public Cursor getCursor(final CursorTool tool) {
		return null;
	}

	public boolean showDragGuides(final CursorTool tool) {
		return false;
	}

	public boolean isDrawable(final CursorTool tool) {
		// The base tool is hidden when the tool's function is a CompositeFunc, and drawn for any
		// other function.
		return !(tool.getFunction() instanceof CompositeFunc);
	}
	
	/**
	 * Supplies the manipulation start point as the basis for angled snapping while manipulating,
	 * and null otherwise.
	 */
	public Point3d getAngledSnapBasis(final CursorTool tool) {
		return (d_manipMgr.isManipulating()) ? d_manipMgr.getManipBegin() : null;
	}
	
	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(final CursorTool tool) {
		// While manipulating, snapping follows the selected handle's own pick filter. mousePressed
		// only begins with a handle selected, and endManip clears the selection only after ending.
		if (d_manipMgr.isManipulating()) {
			final IHandle selected = d_manipMgr.getSelectedHandle();
			Pair<SnapMode, IIsectFilter> info = selected.getPickFilter();
			if (info == null) {
				// no filter given by the handle: snap to anything
				info = new Pair<SnapMode, IIsectFilter>(SnapMode.ANY, null);
			}
			return info; 
		} else {
			return super.getSnapInfo(tool);
		}
	}
	
	@Override
	public void mousePressed(final CursorTool tool, final MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// A left press starts manipulation only from the idle state. Re-picking makes the
			// selected handle match the current cursor, and the hit point passed to begin becomes
			// the start point used by the constraints and offsets below.
			if (!d_manipMgr.isManipulating() && d_manipMgr.canManipulate()) {
				// ensure the correct handle is selected and ready to manipulate
				final IsectInfo isectInfo = findHighlightHandle(tool);
				if (isectInfo != null && d_manipMgr.getSelectedHandle() != null) {
					d_manipMgr.begin(isectInfo.isectPoint);
					tool.repaintSurface();
				}
			}
		} else
		if (e.getButton() == MouseEvent.BUTTON3) {
			// A right press abandons any manipulation without committing.
			endManip(tool, false);
		}
	}

	public void mouseReleased(final CursorTool tool, final MouseEvent e) {
		// Committing needs a real change, so a click without movement leaves the manipulation
		// running and later moves keep driving it.
		if (e.getButton() == MouseEvent.BUTTON1 && d_manipMgr.isManipulating() && d_manipMgr.isModified()) {
			endManip(tool, true);
		}
	}

	public void mouseMoved(final CursorTool tool, final MouseEvent e) {
		// Plain moves and drags take the same path, so a started manipulation follows the cursor
		// whether or not the button is held.
		modify(tool, e);
	}

	public void mouseDragged(final CursorTool tool, final MouseEvent e) {
		modify(tool, e);
	}

	/**
	 * Find and set the current "selected" handle based on a screen point under the cursor.
	 * If no handle is found, the selected handle is cleared.
	 */
	@SuppressWarnings("all")
	protected IsectInfo findHighlightHandle(final CursorTool tool) {
		// Picks only IHandle objects around the tool's P1 screen snap point. In an orthographic
		// view the camera's view plane becomes a constraint used to reject handles whose
		// constraint conflicts with it; in a perspective view none is built.
		IsectInfo isectDatum = null;
		if (d_manipMgr.canManipulate()) {
			final DefaultFilter filter = new DefaultFilter(IHandle.class);
			final Collection<IsectInfo> hits = d_picker.pick(new TaskProgress(), GeomPicker.Mode.PICK, tool.getP1().referenceSnapSc, d_pickTol, filter);
			final PlanarConstraint viewPlane = 
				(tool.getView().getCamera() instanceof OrthoCamera) ?
						new PlanarConstraint(tool.getView().getCamera().getViewPlane()) :
						null;

					// Collects the hits tied for front: the first accepted hit sets the reference
					// point and search type for the rest.
					List<IsectInfo> hitsFiltMinDist = new ArrayList<IsectInfo>();
			for (final IsectInfo isect : hits) {
				// ensure we are not too far back in the stack
				// accept all hits that are reasonably close to the first
				final Point3d iP = isect.isectPoint;
				// The scan stops at the first hit whose point differs from the first accepted one
				// by more than 1e-9, or whose search type differs. Handles farther back in the
				// pick order are therefore never considered.
				if (!hitsFiltMinDist.isEmpty() && 
						(!hitsFiltMinDist.get(0).isectPoint.epsilonEquals(iP, 1e-9) || hitsFiltMinDist.get(0).searchType != isect.searchType)) break;

						// reject point handles if they do not support constraints viable for view
						final IHandle curHandle = (IHandle)isect.obj;
						final ISnapConstraint curCnstr = curHandle.getConstraint(isect.isectPoint);
						// A rejected handle is skipped without ending the scan, so when a front
						// hit conflicts, the next hit can become the reference.
						if (ConstraintUtil.conflict(viewPlane, curCnstr)) continue;

						hitsFiltMinDist.add(isect);
			}
			// sort to target "most precise" result
			Collections.sort(hitsFiltMinDist, new Comparator<IsectInfo>() {
				public int compare(IsectInfo o1, IsectInfo o2) {
					final ISnapConstraint c1 = ((IHandle)o1.obj).getConstraint(o1.isectPoint);
					final ISnapConstraint c2 = ((IHandle)o2.obj).getConstraint(o2.isectPoint);
					// Line constraints rank before planar ones and planar before any other, so the
					// handle with the narrowest freedom wins. Collections.sort is stable, so equal
					// ranks keep their pick order.
					final int cMatDiff = rank(c1) - rank(c2);
					if (cMatDiff != 0) return cMatDiff;
					// special lines case -- use the camera plane
					if (c1 instanceof LineConstraint && c2 instanceof LineConstraint) {
						final LineConstraint lc1 = (LineConstraint)c1;
						final LineConstraint lc2 = (LineConstraint)c2;
						final Vector3d viewVector = Util3D.normalize(tool.getView().getCamera().getViewVector());
						// Between two line handles, the one whose direction is closer to
						// perpendicular to the view comes first. A line with |dir·view| of 0 lies
						// flat in the screen and beats one at 0.9 that points mostly into the
						// screen.
						return Double.compare(Math.abs(lc1.dir.dot(viewVector)), Math.abs(lc2.dir.dot(viewVector)));
					}
					return 0;
				}
				/** Convert type of constraint to ranking order */
				private int rank(ISnapConstraint c) {
					if (c instanceof LineConstraint) {
						return 0;
					} else if (c instanceof PlanarConstraint) {
						return 1;
					} else {
						return 2;
					}
				}
			});
			if (!hitsFiltMinDist.isEmpty()) {
				isectDatum = hitsFiltMinDist.get(0);
			}
		}			

		// The selection is rewritten on every call, so an empty result, or a manager that cannot
		// manipulate, clears any previous selection.
		final IHandle h = (isectDatum != null) ? (IHandle)isectDatum.obj : null;
		d_manipMgr.setSelectedHandle(h);

		return isectDatum;
	}

	@Override
	public ISnapConstraint getSnapConstraint(final CursorTool tool) {
		if (d_manipMgr.isManipulating()) {
			// The result starts from the manager's constraint; when idle, no snap constraint is
			// imposed at all.
			ISnapConstraint snapCnstr = d_manipMgr.getManipConstraint();
			// extend ortho constraints to be planar
			if (snapCnstr instanceof PlanarConstraint && tool.getView().getCamera() instanceof OrthoCamera) {
				// In an orthographic view, a plane whose normal is perpendicular to the view
				// vector is seen edge-on. It is intersected with the view-facing plane through the
				// start point, and if the two do not intersect the original constraint is kept.
				final Vector3d viewVector = Util3D.normalize(tool.getView().getCamera().getViewVector());
				// only extend if constraint is non vertical
				if (Util3D.testPerpendicular(viewVector, ((PlanarConstraint) snapCnstr).plane.getNormal(), 1e-9)) {
					final PlanarConstraint planarCnstr = 
							new PlanarConstraint(new Plane3d(viewVector, d_manipMgr.getManipBegin()));
					try {
						snapCnstr = ConstraintUtil.intersect(snapCnstr, planarCnstr);
					} catch (ConstraintUtil.NoIntersectionException NIE) {
						// do nothing
					}
				}
			}
			// exception to allow free-floating manipulator
			if (
					snapCnstr == null && 
					tool.getView().getCamera() instanceof OrthoCamera &&
					(d_manipMgr.getSelectedHandle().getPickFilter() == null || 
					 !d_manipMgr.getSelectedHandle().getPickFilter().v1.requiresFilter)
					) {
				// With no constraint in an orthographic view, and a handle whose pick filter is
				// absent or does not require a filter, the handle is held to the view-facing plane
				// through the start point. It then moves in the screen plane; in a perspective
				// view it stays unconstrained.
				final Vector3d viewVector = Util3D.normalize(tool.getView().getCamera().getViewVector());				
				snapCnstr = new PlanarConstraint(new Plane3d(viewVector, d_manipMgr.getManipBegin()));
			}
			return snapCnstr;
		} else {
			return null;
		}
	}
	
	@Override
	public ISnapConstraint getDefaultConstraint(CursorTool tool)
	{
		if (d_manipMgr.isManipulating()) {
			// Typed values are resolved against the tool's suggested plane through the start
			// point; nothing is suggested when idle.
			return tool.suggestPlanarContraint(d_manipMgr.getManipBegin());
		}
		return null;
	}
	
	/**
	 * Set the manipulation to the correct position and update manipulator
	 */
	protected void modify(final CursorTool tool, final MouseEvent e) {
		if (d_manipMgr.isManipulating()) {
			try {
				final CursorTool.SnapInfo snapInfo = tool.getP1();
				// An empty constrained list is treated like a manipulation failure: the manager is
				// not touched, but the surface is still repainted below.
				if (snapInfo.constrained.isEmpty()) {
					throw new ManipException();
				}
				final Point3d pick = snapInfo.constrained.getLast();
				d_manipMgr.modify(pick);
				updateManip(tool);
			} catch (ManipException ME) {
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Repaints after a successful modify and after any caught failure alike.
			tool.repaintSurface();
		} else {
			// When idle, hovering keeps the selected handle in step with the cursor, so the next
			// left press finds it ready.
			findHighlightHandle(tool);
		}
	}
	
	@Override
	public void valueEditorChanged(ValueEditor editor, boolean commit) {
		// Builds a target point from the typed offset and passes it to the manager as a mouse move
		// would. Each unusable case returns without changing anything.
		Point3d modPAW = null;
		final Point3d beginPAW = d_manipMgr.getManipBegin();
		final Unit lenUnit = d_controller.getLengthUnits()[0];

		final IOffset offset = ValueEditorUtil.getOffset(editor);
		if (offset instanceof IOffset.Distance) {
			final Point3d manipLast = d_manipMgr.getManipLast();
			if (beginPAW != null && manipLast != null) {
				// A distance keeps the current drag direction: start (0,0,0), last (3,4,0) and a
				// typed 10 give direction (0.6,0.8,0) and target (6,8,0). When start and last
				// coincide, the zero vector stays unnormalized, the target equals the start and
				// the no-op check below returns.
				final Vector3d offsetDir = Util3D.vector(beginPAW, manipLast);
				if (offsetDir.lengthSquared() > 0) {
					offsetDir.normalize();
				}
				offsetDir.scale(((IOffset.Distance) offset).dist.getValue(lenUnit));
				modPAW = Util3D.add(beginPAW, offsetDir);
			} else {
				LOGGER.warning("Handle manipulation had null values for mouse movement");
			}
		} else 
		if (offset instanceof IOffset.DirOffset && beginPAW != null) {
			final IOffset.DirOffset dOffset = (IOffset.DirOffset) offset;
			if (dOffset.relative) {
				// A relative offset is added to the start point; an absolute one is taken as the
				// target itself.
				modPAW = Util3D.add(beginPAW, dOffset.offset.getPoint3dValue(lenUnit));
			} else {
				modPAW = dOffset.offset.getPoint3dValue(lenUnit);
			}
		}
		// ignore any failures...
		if (modPAW == null) return;

		// make sure the point satisfies the manipulation constraint
		if (d_manipMgr.getManipConstraint() != null) {
			// Snapping to the manipulation constraint may move the target; a null result means it
			// cannot be satisfied, and the edit is dropped.
			modPAW = d_manipMgr.getManipConstraint().snapPoint(modPAW);
			if (modPAW == null) return;
		}

		// noop
		if (theUtil.eq0(beginPAW.distance(modPAW), 1e-9)) return;
		
		try {
			// A ManipException still lets a commit go ahead, while any other error returns before
			// the commit and repaint.
			d_manipMgr.modify(modPAW);
		} catch (ManipException ME) {
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}

		if (commit) {
			// The editor callback carries no tool, so the one stored at activation is used to end
			// and reset.
			endManip(t_tool, true);
		}
		editor.getAttachedComponent().repaint();
	}
	

	public void cancel(final CursorTool tool) {
		endManip(tool, false);
	}

	private void endManip(final CursorTool tool, final boolean commit) {
		// Only a live manipulation is ended, its handle deselected and the editor text cleared.
		// The tool reset below runs even when idle.
		if (d_manipMgr.isManipulating()) {
			d_manipMgr.end(commit);
			d_manipMgr.setSelectedHandle(null);
			final ValueEditor ve = getValueEditor(tool);
			ve.clear();
			ve.getAttachedComponent().repaint();
		}
		if (t_tool != null) {
			t_tool.reset();
		}
	}

	
	public ManipMgr getManipMgr() {
		return d_manipMgr;
	}
	
	public boolean isManipulating() {
		return d_manipMgr.isManipulating();
	}

	
	@Override
	public String getStatusMessage(final CursorTool tool) {
		// While manipulating, the editor's text is shown. Otherwise the tool formats its last
		// constrained point, or the reference snap when no constraint produced one.
		if (d_manipMgr.isManipulating()) {
			return getManipMsg(tool);
		}
		else
		{
			final CursorTool.SnapInfo snapInfo = tool.getP1();
			final Point3d lastFree =
				(snapInfo.constrained.isEmpty()) ? snapInfo.referenceSnap : snapInfo.constrained.getLast();
			return tool.toString(lastFree);
		}
	}
	
	
	/**
	 * Gets the status messages to be displayed while manipulating
	 */
	protected String getManipMsg(final CursorTool tool) {
		return getValueEditor(tool).getStatusMessage();
	}

	/**
	 * Refreshes all three editor offsets from the start and last points. Start (1,1,0) and last
	 * (4,5,0) give distance 5, absolute point (4,5,0) and relative delta (3,4,0); the relative
	 * form matches the flag read in valueEditorChanged.
	 */
	protected void updateManip(final CursorTool tool) {
		final ValueEditor editor =  getValueEditor(tool);
		
		final Point3d beginPAW = d_manipMgr.getManipBegin();
		final Point3d lastPAW = d_manipMgr.getManipLast();

		final Unit lenUnit = tool.getModelView().getLengthUnits()[0];
		
		ValueEditorUtil.setOffset(editor,
				new IOffset.Distance(new UnitDouble(beginPAW.distance(lastPAW), lenUnit)), false);			
		
		ValueEditorUtil.setOffset(editor,
				new IOffset.DirOffset(new UnitPoint3D(lastPAW, lenUnit), false), false);

		final Point3d delta = Util3D.sub(lastPAW, beginPAW);
		ValueEditorUtil.setOffset(editor,
				new IOffset.DirOffset(new UnitPoint3D(delta, lenUnit), true), false);
	}
	
}
