package melvotra.gui;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;

/**
 * Command takes on the same role as regular javax.swing.Action stuff,
 * without any swing dependencies beyond an optional icon.
 * CmdXxx style gui components like CmdButton wrap a Command.
 *
 */
public abstract class Command
{
    /**
     * We assume the default is NOT break-chain.
     */
    protected boolean d_breakCommandChain;

    /**
     * @return Whether any remaining commands in a chain should be skipped.
     */
    public boolean breakCommandChain()
    {
        return d_breakCommandChain;
    }

    /**
     * @return String of the command's name.
     */
    public abstract String name();

    /**
     * @return The command's icon, or null if it has none.
     */
    public Icon icon()
    {
        return null;
    }

    /**
     * Resets the break-chain flag; subclasses do the actual work.
     */
    public void execute()
    {
        // Overrides should call this first, so a break left by an earlier run does not carry over.
        d_breakCommandChain = false;
    }

    /**
     * @return T if we can be executed.
     */
    public abstract boolean isEnabled();

    /**
     * @return T if {@link #execute}'ing results in a permanent non-vacuous
     *         state change.
     */
    public abstract boolean isSelected();

    /**
     * The command is obligated to do what it means to update its T/F
     * {@link #isEnabled}.
     */
    public abstract void updateStatus();

    public String helpText()
    {
        return "";
    }

    /**
     * @param list1
     * @param list2
     * @return Merged array of Commands keyed by name().  A null name is
     *         treated as "".  Order is not maintained.  Later commands with
     *         the same name replace earlier ones, so list2 wins over list1.
     */
    public static Command[] merge ( Command[] list1, Command[] list2 )
    {
        // Hashtable rejects null keys, hence the "" substitution below. Neither list nor any entry
        // may be null.
        Hashtable commands = new Hashtable();
        for ( int i = 0; i < list1.length; i++ )
        {
            Command c = list1[i];
            String key = c.name();
            if ( key == null )
            {
                key = "";
            }
            commands.put( key, c );
        }
        for ( int i = 0; i < list2.length; i++ )
        {
            Command c = list2[i];
            String key = c.name();
            if ( key == null )
            {
                key = "";
            }
            commands.put( key, c );
        }
        // Example: list1 {A, B} and list2 {B2}, named A, B and B, give two commands, A and B2, in
        // no set order.
        Command[] rc = new Command[commands.size()];
        int cnt = 0;
        for ( Enumeration e = commands.elements(); e.hasMoreElements(); )
        {
            Command c = ( Command )e.nextElement();
            rc[cnt++] = c;
        }
        return rc;
    }
}
