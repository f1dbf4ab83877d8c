/*
 * Abstract base that gives every optional IToolFunction hook a fixed answer, so a subclass
 * overrides only what it uses. The lifecycle, key, enter and exit hooks do nothing. The status
 * message and snap constraints are null. Drawing, zoom about point, Alt menu access and animate
 * return true, and drag guides return false. getCursor and the press, move, drag and release
 * handlers are not implemented here.
 */
package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

public abstract class AToolFunction<T extends CursorTool> implements IToolFunction<T> {


    @Override
    public void activate(T tool) {
    }

    @Override
    public void deactivate(T tool) {
    }

    @Override
    public void cancel(T tool) {
    }

    @Override
    public String getStatusMessage(T tool) {
        return null;
    }

    @Override
    public boolean showDragGuides(T tool) {
        return false;
    }

    @Override
    public boolean isDrawable(T tool) {
        return true;
    }

    @Override
    public boolean enableZoomAboutPoint(T tool) {
        return true;
    }

    @Override
    public boolean isAltMenuAccessEnabled() {
        return true;
    }

    @Override
    public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) {
        // A new Pair on each call, holding SnapMode.NONE and no intersection filter.
        return new Pair<SnapMode, IIsectFilter>(SnapMode.NONE, null);
    }

    @Override
    public ISnapConstraint getSnapConstraint(T tool) {
        return null;
    }

    @Override
    public ISnapConstraint getDefaultConstraint(T tool) {
        return null;
    }

    @Override
    public boolean animate(T tool, IAnimSession ase) {
        return true;
    }

    @Override
    public void keyPressed(T tool, KeyEvent e) {
    }

    @Override
    public void keyReleased(T tool, KeyEvent e) {
    }

    @Override
    public void mouseEntered(T tool, MouseEvent e) {
    }

    @Override
    public void mouseExited(T tool, MouseEvent e) {
    }


}
