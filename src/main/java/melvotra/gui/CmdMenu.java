package melvotra.gui;

import javax.swing.JMenu;

/**
 * Convenience sub-class for JMenu so that individual commands can be added.
 * Ability to auto-enable/disable its items should it have any that
 * implement CmdMenuItemInterface.
 *
 */
public class CmdMenu extends JMenu
{
    public CmdMenu ( String name )
    {
        super( name );
    }

    /**
     * Wraps the command in a CmdMenuItem and adds it to this menu.
     *
     * @param cmd
     * @return the added menu item.
     */
    public CmdMenuItem add ( Command cmd )
    {
        CmdMenuItem mi = new CmdMenuItem( cmd );
        // mi is a CmdMenuItem, so this resolves to JMenu.add(JMenuItem), not back to add(Command).
        this.add( mi );
        return mi;
    }

    /**
     * When the menu is selected, iterates over all menu items and updates
     * those that implement CmdMenuItemInterface.
     *
     * @param b
     *
     */
    public void menuSelectionChanged ( boolean b )
    {
        // True when the menu opens. Items are refreshed before super shows them, so their state is
        // current when seen.
        if ( b )
        {
            for ( int i = 0; i < this.getMenuComponentCount(); i++ )
            {
                // Separators and plain items are skipped.
                if ( this.getMenuComponent( i ) instanceof CmdMenuItemInterface )
                {
                    ( ( CmdMenuItemInterface )this.getItem( i ) ).updateEnabled();
                }
            }
        }
        super.menuSelectionChanged( b );
    }
}
