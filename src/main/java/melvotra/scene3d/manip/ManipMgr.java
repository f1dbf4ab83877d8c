package melvotra.scene3d.manip;

import java.util.Collection;
import java.util.Collections;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickable;
import melvotra.scene3d.picking.ISnapConstraint;

/**
 * A manipulation session over the handles of the selected object: begin at a picked point,
 * modify toward target points, end with commit or cancel. Offers the handles for picking
 * while no manipulation is in progress.
 */
public class ManipMgr implements IPickable {

	private final Supplier<?> d_selection;
	private final BiConsumer<Object, Boolean> d_edits;

	private Object d_target;
	private Collection<? extends IHandle> d_handles = Collections.emptyList();
	private IHandle d_selected;

	private boolean t_manipulating;
	private boolean t_modified;
	private Point3d t_begin;
	private Point3d t_last;
	private ISnapConstraint t_constraint;
	private Object t_unedited;

	/**
	 * @param selection supplies the selected object; it can be manipulated if it is an IManipulatable
	 * @param edits receives the edited object after each modify (false), at commit (true), and the
	 *  unedited selection after a cancel (false)
	 */
	public ManipMgr(Supplier<?> selection, BiConsumer<Object, Boolean> edits) {
		d_selection = selection;
		d_edits = edits;
	}

	/**
	 * Handles are regenerated only when the supplier returns a different object by reference. An
	 * equal but distinct object still counts as a change.
	 */
	private Collection<? extends IHandle> getHandles() {
		final Object sel = d_selection.get();
		if (sel != d_target) {
			d_target = sel;
			d_handles = (sel instanceof IManipulatable) ?
					((IManipulatable) sel).generateManipHandles() :
					Collections.<IHandle>emptyList();
			// During a manipulation the dragged handle stays selected even though the selection
			// has changed to the edited object.
			if (!t_manipulating) {
				d_selected = null;
			}
		}
		return d_handles;
	}

	public boolean canManipulate() {
		return !getHandles().isEmpty();
	}

	public boolean isManipulating() {
		return t_manipulating;
	}

	public boolean isModified() {
		return t_modified;
	}

	public Point3d getManipBegin() {
		return t_begin;
	}

	public Point3d getManipLast() {
		return t_last;
	}

	public IHandle getSelectedHandle() {
		return d_selected;
	}

	public void setSelectedHandle(IHandle handle) {
		d_selected = handle;
	}

	public ISnapConstraint getManipConstraint() {
		return t_constraint;
	}

	/**
	 * Requires a selected handle. The point is copied, so later changes by the caller do not move
	 * the start point.
	 */
	public void begin(Point3d pt) {
		t_begin = new Point3d(pt);
		// Until the first modify, the last point is the same object as the start point.
		t_last = t_begin;
		// Remembers the object to restore if the manipulation ends without a committed change.
		t_unedited = d_target;
		t_constraint = d_selected.getConstraint(pt);
		d_selected.begin(pt, t_constraint);
		t_manipulating = true;
		t_modified = false;
	}

	/**
	 * If the handle throws, the last point, the modified flag and the listeners stay as they were.
	 */
	public void modify(Point3d pt) throws ManipException {
		final Object edited = d_selected.modify(pt);
		t_last = new Point3d(pt);
		t_modified = true;
		d_edits.accept(edited, false);
	}

	/**
	 * All state is cleared before the listener runs, so it sees no manipulation in progress.
	 */
	public void end(boolean commit) {
		final Object edited = d_selected.end();
		final boolean modified = t_modified;
		t_manipulating = false;
		t_modified = false;
		t_begin = t_last = null;
		t_constraint = null;
		// A commit without any modify sends the unedited object with false, just like a cancel.
		if (commit && modified) {
			d_edits.accept(edited, true);
		} else {
			d_edits.accept(t_unedited, false);
		}
		d_target = null; // the handles were moved: take them from the current model again
	}

	private Supplier<DisplayGeom> geom(IHandle h) {
		// Each call of the supplier builds a new DisplayGeom.
		return () -> new DisplayGeom(h.getGeom(), IPrimProps.DEF);
	}

	@Override
	public void pickPoints(IIsectCollector collect, IIsectFilter filter, Point3d from, Point3d to, Vector3d r, ITest<AABox> bound) {
		// Handles cannot be picked during a manipulation. getAll still lists them.
		if (t_manipulating) return;
		for (IHandle h : getHandles()) {
			IPickable.pickPoints(h, geom(h), collect, filter, from, to, r, bound);
		}
	}

	@Override
	public void pickBox(IBoxCollector collect, IIsectFilter filter, ConvexHull bound) {
		if (t_manipulating) return;
		for (IHandle h : getHandles()) {
			IPickable.pickBox(h, geom(h), collect, filter, bound);
		}
	}

	@Override
	public void getAll(Consumer<Object> collect, IIsectFilter filter) {
		for (IHandle h : getHandles()) {
			IPickable.getAll(h, collect, filter);
		}
	}
}
