/*
 * Swing button that takes its text, icon and starting enabled state from a Command and runs the
 * command's execute when clicked. Its enabled state is refreshed only when updateEnabled is
 * called.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * See CmdMenuItem.
 *
 */
public class CmdButton extends JButton
{
    private Command d_command;

    public CmdButton ( Command command )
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
        // updateStatus must run before isEnabled so the button shows the command's current state,
        // not an old flag.
        d_command.updateStatus();
        setEnabled( d_command.isEnabled() );
    }

    class CmdListener implements ActionListener
    {
        public void actionPerformed ( ActionEvent e )
        {
            CmdButton button = ( CmdButton )e.getSource();
            button.d_command.execute();
        }
    }

    class HelpListener implements ChangeListener
    {
        public void stateChanged ( ChangeEvent e )
        {
        }
    }
}
