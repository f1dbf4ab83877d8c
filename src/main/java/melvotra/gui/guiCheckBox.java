package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Encapsulates a Command into a guiCheckBox (or JCheckBox).  Formatting is
 * Gathered from the given command.  Instances
 * of this type should not be added to a guiMouseMenu or a guiMenuBar.
 *
 */
public class guiCheckBox extends JCheckBox implements Modifiable
{
    /**
     * Instantiates a guiCheckBox for the given guiCommand.
     *
     * @param command Command to be associated with this checkbox.
     */
    public guiCheckBox(Command command)
    {
        // Chaining to the String constructor applies the font and margin setup. The command's
        // text, icon, state and enabled flag then replace the defaults.
        this("");
        d_command = command;
        this.setText(d_command.name());
        this.setIcon(d_command.icon());
        this.setSelected(d_command.isSelected());
        // setSelected above may have fired an item change and set the flag, so it is cleared and
        // the initial state does not count as a user change.
        d_modified = false;
        this.setEnabled(d_command.isEnabled());
        this.addActionListener(new CmdListener());
        addChangeListener(new HelpListener());
    }

    /**
     * Instantiates a guiCheckBox, initially not checked.
     *
     * @param text Text label for this guiCheckBox.
     */
    public guiCheckBox(String text)
    {
        this(text, false);
    }

    /**
     * Instantiates a guiCheckBox.
     *
     * @param text Text label for this guiCheckBox.
     * @param selected Whether or not this guiCheckBox should be initially
     * selected.
     */
    public guiCheckBox(String text, boolean selected)
    {
        super(text, selected);

        setFont();
        d_modified = false;
        // The negative left inset shifts the box 2 pixels to the left.
        setMargin(new Insets(0, -2, 0, 0));
    }

    /**
     * Every item state change, whether from the user or from code, marks the box as modified.
     */
    protected void fireItemStateChanged(ItemEvent event)
    {
        d_modified = true;
        super.fireItemStateChanged(event);
    }

    public boolean isModified()
    {
        return d_modified;
    }

    public void setModified(boolean modified)
    {
        d_modified = modified;
    }

    private void setFont()
    {
    }

    /**
     * Updates this checkbox to be consistent with the underlying command.
     */
    public void updateEnabled()
    {
        // Only valid for boxes built from a Command; with the String constructors d_command is
        // null. The command's status is refreshed before its enabled flag is read.
        d_command.updateStatus();
        this.setEnabled(d_command.isEnabled());
    }


    // Listener to handle the invoking of a command: delegate method.
    class CmdListener implements ActionListener
    {
        /**
         * The source is always a guiCheckBox, because this listener is only added in the Command
         * constructor.
         */
        public void actionPerformed(ActionEvent event)
        {
            ((guiCheckBox)event.getSource()).d_command.execute();
        }
    }


    /**
     * Change listener for this checkbox; currently takes no action.
     */
    class HelpListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeEvent)
        {
        }
    }

    private Command d_command;
    private boolean d_modified;
}
