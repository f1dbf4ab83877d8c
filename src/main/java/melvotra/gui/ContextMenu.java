package melvotra.gui;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds popup menus from commands, actions or menu items.
 *
 */
public class ContextMenu
{
    public static JPopupMenu menuFromCommands ( Command[] commands )
    {
        JPopupMenu rc = new JPopupMenu();
        for ( int i = 0; i < commands.length; ++i )
        {
            // Each item takes its enabled state from the command now. A JPopupMenu never calls
            // updateEnabled, so that state stays fixed.
            CmdMenuItem mi = new CmdMenuItem( commands[i] );
            rc.add( mi );
        }
        return rc;
    }


    public static JPopupMenu menuFromActions ( Action[] actions )
    {
        return menuFromActions( actions, null );
    }

    /**
     * @param actions The actions to show, one menu item each.
     * @param stips   If not null, each menu item is registered with it as
     *                a trigger.
     */
    public static JPopupMenu menuFromActions ( Action[] actions, StatusBarTips stips )
    {
        JPopupMenu rc = new JPopupMenu();
        for ( int i = 0; i < actions.length; ++i )
        {
            // The item takes text, icon and enabled state from the action and follows its property
            // changes.
            JMenuItem mi = new JMenuItem( actions[i] );
            rc.add( mi );
            if ( stips != null )
            {
                stips.addTrigger( mi );
            }
        }
        return rc;
    }

    /**
     * @param items The menu items to add, in order.
     */
    public static JPopupMenu menuFromItems ( JMenuItem[] items )
    {
        JPopupMenu rc = new JPopupMenu();
        for ( int i = 0; i < items.length; ++i )
        {
            // A component has one parent, so an item already in another menu is moved here.
            rc.add( items[i] );
        }
        return rc;
    }
}
