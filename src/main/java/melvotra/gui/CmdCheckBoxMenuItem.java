/*
 * Check-box menu item driven by a Command. The command supplies the text and icon, is executed
 * when the item is activated, and supplies both the enabled and the checked state in
 * updateEnabled. Unlike CmdButton, no enabled state is set at construction, so Swing's default
 * holds until updateEnabled first runs, as CmdMenu does when its menu opens.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * See CmdMenuItem.
 *
 */
public class CmdCheckBoxMenuItem extends JCheckBoxMenuItem implements CmdMenuItemInterface
{
    private Command d_command;

    public CmdCheckBoxMenuItem ( Command command )
    {
        d_command = command;
        setText( d_command.name() );
        setIcon( d_command.icon() );

        addActionListener( new CmdListener() );
        addChangeListener( new HelpListener() );
    }

    public void updateEnabled()
    {
        d_command.updateStatus();
        setEnabled( d_command.isEnabled() );
        // The checked state comes from the command, replacing any toggle Swing made on the last
        // click.
        setSelected( d_command.isSelected() );
    }

    class CmdListener implements ActionListener
    {
        public void actionPerformed ( ActionEvent e )
        {
            CmdCheckBoxMenuItem mi = ( CmdCheckBoxMenuItem )e.getSource();
            mi.d_command.execute();
        }
    }

    class HelpListener implements ChangeListener
    {
        public void stateChanged ( ChangeEvent e )
        {
            CmdCheckBoxMenuItem cmi = ( CmdCheckBoxMenuItem )e.getSource();
            if ( cmi.isArmed() )
            {
            }
        }
    }
}
