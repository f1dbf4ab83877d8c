package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JMenuItem driven by a Command.  The command supplies the text and icon,
 * is executed when the item is activated, and is asked for its enabled
 * status when the containing CmdMenu is opened.
 *
 */
public class CmdMenuItem extends JMenuItem implements CmdMenuItemInterface
{
    private Command d_command;

    /**
     * Enabled state is taken from the command here, and again each time the owning CmdMenu opens.
     * Elsewhere it changes only if updateEnabled is called.
     */
    public CmdMenuItem ( Command command )
    {
        d_command = command;
        setText( d_command.name() );
        setIcon( d_command.icon() );
        setEnabled( d_command.isEnabled() );
        addActionListener( new CmdListener() );
        addChangeListener( new HelpListener() );
    }

    public void updateEnabled()
    {
        d_command.updateStatus();
        setEnabled( d_command.isEnabled() );
    }

    class CmdListener implements ActionListener
    {
        public void actionPerformed ( ActionEvent e )
        {
            // The cast requires this listener to be registered only on CmdMenuItem instances.
            CmdMenuItem mi = ( CmdMenuItem )e.getSource();
            mi.d_command.execute();
        }
    }

    class HelpListener implements ChangeListener
    {
        public void stateChanged ( ChangeEvent e )
        {
            CmdMenuItem mi = ( CmdMenuItem )e.getSource();
            if ( mi.isArmed() )
            {
            }
        }
    }
}
