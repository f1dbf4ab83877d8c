/*
 * Checks that one Command drives a menu item, a button, a check box menu item, a check box and a
 * context menu entry. Toggle counts executions and status updates and exposes enabled and selected
 * flags for the controls to read. The test changes these flags directly, and a control reflects
 * them only after updateEnabled, a menu opening or a click.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

/** A Command drives menu items, buttons and check boxes, and a context menu. */
public class CommandsTest {
    /**
     * execute flips the selected state and counts runs. updateStatus only counts, so the total
     * calls can be checked.
     */
    static class Toggle extends AbstractCommand {
        boolean on, enabled = true;
        int runs, updates;
        /**
         * The cast to String picks the constructor overload taking a String second argument.
         */
        Toggle() { super("Toggle", (String) null); }
        @Override public void execute() { runs++; on = !on; }
        @Override public boolean isEnabled() { return enabled; }
        @Override public boolean isSelected() { return on; }
        @Override public void updateStatus() { updates++; }
    }

    @Test
    public void commandDrivesControlsAndTheirStateFollows() throws Exception {
        Toggle cmd = new Toggle();
        Edt.run(() -> {
            CmdMenuItem mi = new CmdMenuItem(cmd);
            CmdButton btn = new CmdButton(cmd);
            CmdCheckBoxMenuItem cbmi = new CmdCheckBoxMenuItem(cmd);
            guiCheckBox chk = new guiCheckBox(cmd);
            assertEquals("Toggle", btn.getText());

            mi.doClick(0);
            btn.doClick(0);
            cbmi.doClick(0);
            chk.doClick(0);
            // Each of the four clicks ran execute once.
            assertEquals(4, cmd.runs);
            assertTrue(chk.isModified());

            cmd.enabled = false;
            cmd.on = true;
            // The flags were set directly on the command, so the controls show them only after
            // they re-read through updateEnabled.
            for (CmdMenuItemInterface item : new CmdMenuItemInterface[] { mi, cbmi })
                item.updateEnabled();
            btn.updateEnabled();
            chk.updateEnabled();
            assertFalse(mi.isEnabled() || btn.isEnabled() || cbmi.isEnabled() || chk.isEnabled());
            assertTrue(cbmi.isSelected());

            // a CmdMenu refreshes its items when it opens
            CmdMenu menu = new CmdMenu("Edit");
            CmdMenuItem added = menu.add(cmd);
            cmd.enabled = true;
            // menuSelectionChanged(true) stands in for the menu opening, which refreshes the item
            // added before enabled became true.
            menu.menuSelectionChanged(true);
            assertTrue(added.isEnabled());

            JPopupMenu popup = ContextMenu.menuFromCommands(new Command[] { cmd });
            JMenuItem item = (JMenuItem) popup.getComponent(0);
            assertEquals("Toggle", item.getText());
            item.doClick(0);
            assertEquals(5, cmd.runs);
        });
        // This is read after the event thread work finishes. It is only a lower bound, because the
        // number of status updates depends on the controls.
        assertTrue(cmd.updates >= 5);
    }
}
