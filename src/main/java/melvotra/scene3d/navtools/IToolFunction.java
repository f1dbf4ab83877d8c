package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.vecmath.Point2d;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A class used by {@link CursorTool} to implement the actual behavior of the tool.
 * A slew of callback functions are provided, each receiving the parent tool.
 * 
 */
public interface IToolFunction<T extends CursorTool> {
	
	/**
	 * Get the current cursor for the tool. If null, the default cursor is used
	 */
	public Cursor getCursor(T tool);


	/**
	 * Called so a tool may responds to activation.
	 */
	public void activate(T tool);
	
	/**
	 * Called so a tool may initialize deactivation.
	 */
	public void deactivate(T tool);

	
	/**
	 * Called when the operation is externally canceled.
	 */
	public void cancel(T tool);


	/**
	 * Returns true if the base tool object should be drawn
	 */
	public boolean isDrawable(T tool);


	/**
	 * Should rubber band points be drawn to show the drag policy during a mouse drag? 
	 */
	public boolean showDragGuides(T tool);

	
	/**
	 * Should mouse wheel zooms use the "ZoomAboutPoint" technique?
	 * If so, the wheel zooms about window coordinates as opposed
	 * to about the View's center.
	 */
	public boolean enableZoomAboutPoint(T tool);

	
	/**
	 * The alternation menu for this tool is disabled if this method returns false
	 */
	public boolean isAltMenuAccessEnabled();


	/**
	 * Return the pick constraint that should be used by the base tool
	 */
	public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool);
	
	/**
	 * Return a constraint that should be enforced by the base tool.
	 * This constraint must be satisfied or the snap point is ignored
	 * (i.e. no snap occurs).
	 */
	public ISnapConstraint getSnapConstraint(T tool);

	/**
	 * Return a preferred constraint that should be enforced by the base tool.
	 * This constraint must be satisfied or an error occurs.
	 * This constraint is used to translate typed values to the intended point.
	 * Typically only used for point P2.
	 */
	public ISnapConstraint getDefaultConstraint(T tool);

	
	// functions implementing core behavior of tool
	
	public void keyPressed (T tool, KeyEvent e);
	
	public void keyReleased (T tool, KeyEvent e);

	public void mouseEntered (T tool, MouseEvent e);
	
	public void mouseExited (T tool, MouseEvent e);
	
	public void mousePressed (T tool, MouseEvent e);

	public void mouseReleased (T tool, MouseEvent e);
	
	public void mouseDragged (T tool, MouseEvent e);

	public void mouseMoved (T tool, MouseEvent e);

	/**
	 * Handle an animation request. If this operation is complete once this call returns,
	 * return false, otherwise return true.
	 */
	public boolean animate(T tool, IAnimSession session);
	

	/**
	 * Handles the mouse wheel. The default implementation performs a zoom operation,
	 * about the mouse point if the tool enables it.
	 */
	public default void mouseWheelMoved(T tool, MouseWheelEvent e) {
		// The exponent is wheel notches times 100 divided by the surface width. For example, one
		// notch on an 800 pixel wide surface gives 1 / 2^0.125, about 0.917, and minus one notch
		// gives about 1.091. A wheel rotation of zero gives a factor of exactly 1.
		final double zoomFactor = 1.0 / Math.pow(2.0, e.getWheelRotation() * 100.0 / tool.getView().getSurface().getWidth());
		if (tool.enableZoomAboutPoint()) {
			// zoomAboutPoint takes view screen coordinates, so the mouse point is converted out of
			// window coordinates first.
			final Point2d viewPoint = tool.getView().windowScreenToViewScreen(e.getPoint());
			tool.getView().zoomAboutPoint(zoomFactor, viewPoint);
		} else {
			tool.getView().zoom(zoomFactor);
		}
		// Both zoom paths change the view without repainting, so the surface is redrawn here.
		tool.repaintSurface();
	}
	
	
	/**
	 * Returns the current value edit text
	 */
	public String getStatusMessage(T tool);
	
	
}
