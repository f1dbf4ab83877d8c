package melvotra.gui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Builds a context menu for the given mouse event, or returns null for none.
 *
 */
public interface ContextMenuModel
{
    /**
     * Null means no menu, and ContextMenuListener then shows nothing.
     */
    JPopupMenu getContextMenu ( MouseEvent event );
}
