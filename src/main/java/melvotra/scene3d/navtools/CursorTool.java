/*
 * Turns AWT mouse and key events into calls on a pluggable tool function, keeping the cursor's
 * pick ray, snapped point and constrained points between events. Each pointer event records the
 * mouse position, rebuilds the pick ray and SnapInfo in updateMouseProps, tells the function, then
 * calls updated() to mark the drawing dirty, repaint and post the function's status message.
 * Drawing goes into a GenericActor that activate adds to every tool scene and deactivate removes;
 * repaintSurface rebuilds its point and guide line only when marked dirty. Button state (held set,
 * press point, press snap, drag flag) spans a press-release sequence and is cleared when the last
 * button goes up.
 */
package melvotra.scene3d.navtools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.gui.tool.IToolListener;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.SceneColors;
import melvotra.scene3d.nativebuffered.GenericActor;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;

/**
 * The base 3D cursor tool. It hands mouse and keyboard input to its {@link IToolFunction}, keeps
 * the snapped and constrained cursor point ({@link #getP1()}), draws the cursor point and drag
 * guides into the tool scenes and shows the function's status message.
 */
public class CursorTool implements Tool {

	/** snapping distance in pixels */
	private static final double SNAP_TOL_PX = 10.0;

	/** A ray through the view; dir need not be unit length */
	public static class Ray {
		public final Point3d begin;
		public final Vector3d dir;

		public Ray(Point3d begin, Vector3d dir) {
			this.begin = begin;
			this.dir = dir;
		}
	}

	/** The cursor point: screen point, snapped point, and points satisfying the constraints */
	public static class SnapInfo {
		/** view screen point of the cursor */
		public Point2d referenceSnapSc = new Point2d();
		/** snapped point, else the cursor's point on the camera reference plane; may be null */
		public Point3d referenceSnap;
		/** true if referenceSnap is a snap onto geometry */
		public boolean snapped;
		/** the points satisfying the function's constraint, most recent last */
		public final LinkedList<Point3d> constrained = new LinkedList<Point3d>();
	}

	private final IToolController d_controller;
	private final View3D d_view;
	@SuppressWarnings("rawtypes")
	private final IToolFunction d_function;
	private final String d_toolTip;
	private final List<IToolListener> d_listeners = new ArrayList<IToolListener>();

	/**
	 * Single mutable cursor state handed out by getP1; the function reads it inside its callbacks,
	 * so it is refreshed before each callback.
	 */
	private final SnapInfo d_p1 = new SnapInfo();
	private Ray d_pickRay;
	private Point d_mouse = new Point();
	/**
	 * Window point where the first of the currently held buttons went down; null while no button
	 * is held.
	 */
	private Point d_pressPt;
	/**
	 * 3D cursor point at the latest press; start of the drag guide line.
	 */
	private Point3d d_pressSnap;
	/**
	 * Set by mouseDragged; cleared on a first press or when the last button is released.
	 */
	private boolean d_dragged;
	/**
	 * Buttons currently held, in press order; a second press during a drag does not reset the
	 * press point.
	 */
	private final Set<Integer> d_pressed = new LinkedHashSet<Integer>();

	private Cursor d_toolCursor;
	private boolean d_cancelOnRightClick = true;
	/**
	 * Starts true so the first repaint after activation builds the actor's data.
	 */
	private boolean d_nativeDirty = true;
	/**
	 * Exists only between activate and deactivate; while null, repaintSurface skips the rebuild.
	 */
	private GenericActor d_actor;

	@SuppressWarnings("rawtypes")
	public CursorTool(IToolController controller, View3D view, IToolFunction function, String toolTip) {
		d_controller = controller;
		d_view = view;
		d_function = function;
		d_toolTip = toolTip;
	}

	public View3D getView() {
		return d_view;
	}

	/** the 3d context of the tool */
	public IToolController getModelView() {
		return d_controller;
	}

	@SuppressWarnings("rawtypes")
	public IToolFunction getFunction() {
		return d_function;
	}

	public Component getAttachedComponent() {
		return d_controller.getRenderComp();
	}

	public SnapInfo getP1() {
		return d_p1;
	}

	/** ray through the cursor */
	public Ray getPickRay() {
		return d_pickRay;
	}

	public Collection<Integer> getPressedButtons() {
		return Collections.unmodifiableSet(d_pressed);
	}

	/** true if the mouse moved with a button down */
	public boolean isDragging() {
		return !d_pressed.isEmpty() && d_dragged;
	}

	public boolean isDragging(int button) {
		return d_pressed.contains(button) && d_dragged;
	}

	/** true if the mouse moved further than tolPx pixels from where the buttons went down */
	public boolean dragAboveTolerance(int tolPx) {
		// Euclidean distance in window pixels; false while no button is held. Example: press at
		// (100,100), mouse at (103,104) gives 5 > 3, a drag.
		return d_pressPt != null && d_mouse.distance(d_pressPt) > tolPx;
	}

	public boolean isKeyPressed(int keyCode) {
		return d_controller.getDevices().getKeyboard().isPressed(keyCode);
	}

	@SuppressWarnings("unchecked")
	public boolean enableZoomAboutPoint() {
		return d_function.enableZoomAboutPoint(this);
	}

	public void setCancelOnRightClick(boolean cancel) {
		d_cancelOnRightClick = cancel;
	}

	public void setToolCursor(Cursor cursor) {
		d_toolCursor = cursor;
	}

	public void showToolCursor() {
		getAttachedComponent().setCursor(d_toolCursor != null ? d_toolCursor : Cursor.getDefaultCursor());
	}

	public String toString(Point3d p) {
		return (p == null) ? "" : new UnitPoint3D(p, d_controller.getLengthUnits()[0]).toString();
	}

	/**
	 * A plane through the point to move it in: the one of the world's axis planes that faces
	 * the camera most.
	 */
	public ISnapConstraint suggestPlanarContraint(Point3d p) {
		final Vector3d v = d_view.getCamera().getViewVector();
		// Example: view vector (1, -3, 0.5) gives ax 1, ay 3, az 0.5, so the normal is y and the
		// point moves in the XZ plane; ties favour z, then y.
		final double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
		final Vector3d n = (az >= ax && az >= ay) ? new Vector3d(0, 0, 1) :
				(ay >= ax) ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0);
		return new PlanarConstraint(new Plane3d(n, p));
	}

	/** Recomputes the pick ray and the snapped and constrained cursor point. */
	@SuppressWarnings("unchecked")
	public void updateMouseProps() {
		final Point2d sc = d_view.windowScreenToViewScreen(d_mouse);
		d_pickRay = d_view.getRay(sc);
		d_p1.referenceSnapSc = sc;
		// Cleared each update, so constrained holds only this update's result, at most one point.
		d_p1.constrained.clear();

		Point3d snap = null;
		// The function decides snapping; null info or NONE skips picking and leaves snap null.
		final Pair<SnapMode, IIsectFilter> info = d_function.getSnapInfo(this);
		if (info != null && info.v1 != SnapMode.NONE) {
			final Collection<IsectInfo> hits = d_controller.getSnapper().pick(
					new TaskProgress(), GeomPicker.Mode.SNAP, sc, SNAP_TOL_PX, info.v2);
			if (!hits.isEmpty()) {
				// The first hit is the best one, since SNAP mode sorts vertices, then edges, then
				// faces, each by closeness to the ray.
				snap = hits.iterator().next().isectPoint;
			}
		}
		d_p1.snapped = snap != null;
		// Without a snap, the cursor point is where the pick ray meets the plane through the
		// camera reference point.
		d_p1.referenceSnap = (snap != null) ? snap :
			Inter3D.linePlaneIntersection(d_pickRay.begin, d_pickRay.dir, d_view.getCamera().getRefPlane(), 1e-9);

		ISnapConstraint cnstr = d_function.getSnapConstraint(this);
		// A snap is used as is when there is no constraint or when projecting it onto the
		// constraint moves it by at most 1e-9, meaning it already lies on it.
		if (snap != null && (cnstr == null || cnstr.snapPoint(snap).distance(snap) <= 1e-9)) {
			d_p1.constrained.add(snap);
		} else {
			// The default constraint applies only when the function gives none; a snap that is off
			// a given constraint falls through to that constraint's ray projection instead.
			if (cnstr == null) {
				cnstr = d_function.getDefaultConstraint(this);
			}
			// Only the second point of the pair returned by snapRay is stored as the constrained
			// point.
			final Pair<Point3d, Point3d> onCnstr = (cnstr == null) ? null : cnstr.snapRay(d_pickRay.begin, d_pickRay.dir);
			if (onCnstr != null) {
				d_p1.constrained.add(onCnstr.v2);
			}
		}
	}

	/** Forgets the cursor point and drag state */
	public void reset() {
		d_p1.constrained.clear();
		d_p1.referenceSnap = null;
		d_p1.snapped = false;
		d_pressSnap = null;
		// Marks dirty before repainting so the cleared point disappears from the tool drawing.
		markNativeDirty();
		repaintSurface();
	}

	/** The tool drawing must be rebuilt before the next repaint */
	public void markNativeDirty() {
		d_nativeDirty = true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void repaintSurface() {
		// Rebuilds the actor only when dirty and active; the surface is repainted in every case.
		if (d_nativeDirty && d_actor != null) {
			d_actor.resetData();
			// Draws the latest constrained point, else the reference point, matching what
			// mousePressed stores as the press snap.
			final Point3d at = d_p1.constrained.isEmpty() ? d_p1.referenceSnap : d_p1.constrained.getLast();
			if (at != null && d_function.isDrawable(this)) {
				d_actor.addPoint(at, d_controller.getColors().getColor(
						d_p1.snapped ? SceneColors.SNAP_POINT_COLOR : SceneColors.TOOL_COLOR));
				// The guide line runs from the press point to the current point, only while a
				// button is held and moved.
				if (d_pressSnap != null && isDragging() && d_function.showDragGuides(this)) {
					d_actor.addLine(d_pressSnap, at, d_controller.getColors().getColor(SceneColors.TOOL_GUIDES_COLOR));
				}
			}
			d_actor.finalizeData();
			d_nativeDirty = false;
		}
		d_view.getSurface().repaint();
	}

	/** Draws the rubber band of a drag */
	@Override
	@SuppressWarnings("unchecked")
	public void paint(Graphics g) {
		// Rectangle is normalised with min and abs so dragging left or up still gives a positive
		// size. Example: press (50,80), mouse (20,100) draws x 20, y 80, width 30, height 20.
		if (d_pressPt != null && isDragging() && d_function.showDragGuides(this)) {
			g.setColor(d_controller.getColors().getColor(SceneColors.TOOL_GUIDES_COLOR));
			g.drawRect(Math.min(d_pressPt.x, d_mouse.x), Math.min(d_pressPt.y, d_mouse.y),
					Math.abs(d_mouse.x - d_pressPt.x), Math.abs(d_mouse.y - d_pressPt.y));
		}
	}

	@Override
	public String getToolTipText() {
		return d_toolTip;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void activate() {
		// A fresh actor per activation, added to the scenes before the function activates; the
		// cursor is asked for after activation so the function can set it up first.
		d_actor = new GenericActor();
		for (ModelScene scene : d_controller.getToolScenes()) {
			scene.addRenderableObjects(d_actor);
		}
		d_function.activate(this);
		setToolCursor(d_function.getCursor(this));
		showToolCursor();
		markNativeDirty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deactivate() {
		// Function is told first, then its drawing is removed; clearing the held buttons and press
		// point lets a later activate start without a stale drag.
		d_function.deactivate(this);
		for (ModelScene scene : d_controller.getToolScenes()) {
			scene.removeRenderableObjects(d_actor);
		}
		d_actor = null;
		d_pressed.clear();
		d_pressPt = null;
		getAttachedComponent().setCursor(Cursor.getDefaultCursor());
		repaintSurface();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void cancel() {
		// The listener list is copied so a listener may remove itself inside toolEnded; false is
		// passed to toolEnded.
		d_function.cancel(this);
		reset();
		for (IToolListener l : new ArrayList<IToolListener>(d_listeners)) {
			l.toolEnded(this, false);
		}
	}

	@Override
	public void addToolListener(IToolListener listener) {
		d_listeners.add(listener);
	}

	@Override
	public void removeToolListener(IToolListener listener) {
		d_listeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	private void updated() {
		markNativeDirty();
		repaintSurface();
		final String msg = d_function.getStatusMessage(this);
		if (msg != null) {
			d_controller.getStatusMessage().setMessage(msg);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mousePressed(MouseEvent e) {
		d_mouse = e.getPoint();
		// Only the first held button sets the press point and resets the drag flag.
		if (d_pressed.isEmpty()) {
			d_pressPt = e.getPoint();
			d_dragged = false;
		}
		d_pressed.add(e.getButton());
		updateMouseProps();
		// Taken after updateMouseProps so the press snap is this press's point.
		d_pressSnap = d_p1.constrained.isEmpty() ? d_p1.referenceSnap : d_p1.constrained.getLast();
		d_function.mousePressed(this, e);
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseReleased(MouseEvent e) {
		d_mouse = e.getPoint();
		updateMouseProps();
		d_function.mouseReleased(this, e);
		// Computed before the button is removed and the press point cleared, because
		// dragAboveTolerance needs the press point; releasing the right button within DRAG_TOL_PX
		// pixels counts as a click.
		final boolean rightClick = e.getButton() == MouseEvent.BUTTON3 && !dragAboveTolerance(SelectionFunc.DRAG_TOL_PX);
		d_pressed.remove(e.getButton());
		if (d_pressed.isEmpty()) {
			d_pressPt = null;
			d_pressSnap = null;
			d_dragged = false;
		}
		// Cancel runs after the function has handled the release, then updated() repaints the
		// reset state.
		if (rightClick && d_cancelOnRightClick) {
			cancel();
		}
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseDragged(MouseEvent e) {
		d_mouse = e.getPoint();
		d_dragged = true;
		updateMouseProps();
		d_function.mouseDragged(this, e);
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseMoved(MouseEvent e) {
		d_mouse = e.getPoint();
		updateMouseProps();
		d_function.mouseMoved(this, e);
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The function acts before the position update, so it sees the previous cursor state; the
		// cursor props are then rebuilt against the possibly moved camera.
		d_function.mouseWheelMoved(this, e);
		d_mouse = e.getPoint();
		updateMouseProps();
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseEntered(MouseEvent e) {
		d_function.mouseEntered(this, e);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseExited(MouseEvent e) {
		d_function.mouseExited(this, e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void keyPressed(KeyEvent e) {
		d_function.keyPressed(this, e);
		updated();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void keyReleased(KeyEvent e) {
		d_function.keyReleased(this, e);
		updated();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
