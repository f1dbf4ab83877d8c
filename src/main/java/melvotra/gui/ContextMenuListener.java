package melvotra.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the popup menu supplied by a ContextMenuModel.
 *
 */
public class ContextMenuListener extends MouseAdapter
{
    private ContextMenuModel d_model;

    public ContextMenuListener ( ContextMenuModel model )
    {
        d_model = model;
    }

    /**
     * On release of the right (meta) mouse button, shows the model's menu
     * at the mouse position, unless the model returns null.
     *
     * @param event
     */
    public void mouseReleased ( MouseEvent event )
    {
        // AWT reports the right button as the meta modifier, so this matches right-clicks.
        if ( event.isMetaDown() )
        {
            JPopupMenu contextMenu = d_model.getContextMenu( event );
            if ( contextMenu == null )
            {
                return;
            }

            // The source must be a Component. The coordinates are relative to it, as show expects.
            contextMenu.show(
                ( Component )event.getSource(),
                event.getX(), event.getY() );
        }
    }


}
