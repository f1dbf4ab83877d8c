package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.vecmath.Point2d;

import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.TaskProgress;

/** logic object for point and drag selection behavior of selection tool */
public interface ISelectionLogic {

    /**
     * Screen distance in pixels around the pick location within which single picks are found.
     */
    public static final double PICK_TOL_PX = 10.0;

    /**
     * executes a single-selection event given the picked info.
     * event my be null if keyboard is active, otherwise it is the mouse
     * release event that just occured
     */
    
    public void selectSingle(
            CursorTool          tool,
            MouseEvent          e,
            Point2d             pickPoint,
            GeomPicker             picker);

    /**
     * executes a multiple-selection event given the dropped lasso point.
     * e will be null if keyboard selection mode is active, otherwise it
     * is the mouse release event that just occured
     */
    
    public void selectMultiple(
            CursorTool          tool,
            MouseEvent          e,
            Point2d             p1sc,
            Point2d             p2sc,
            GeomPicker             picker);


    public static Collection<IsectInfo> find(
            CursorTool             tool,
            GeomPicker             picker,
            Point2d                loc,
            IIsectFilter filter
    ) {
        // Each call runs with its own new TaskProgress in PICK mode.
        return picker.pick(new TaskProgress(), GeomPicker.Mode.PICK, loc, PICK_TOL_PX, filter);
    }

    public static Collection<Object> find(
            CursorTool      tool,
            GeomPicker      picker,
            Point2d         pt1sc,
            Point2d         pt2sc,
            IIsectFilter    filter
    ) {
        // Picks everything in the screen box spanned by the two corner points.
        return picker.pickBox(pt1sc, pt2sc, filter);
    }

}
