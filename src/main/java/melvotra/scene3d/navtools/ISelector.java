package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;

/** determines what is selected or unselected when the cursor is over an object */
public interface ISelector<T extends CursorTool> {
    
    /**
     * Applies the selection change for the object under the cursor of tool.
     */
    public void select(T tool, MouseEvent e);

}
