/*
 * Drives modal dialogs from the test thread. Edt.onDialog is started first and polls for a showing
 * dialog by title, then presses its buttons on the event thread. Edt.call opens the dialog with
 * doModal, which returns only once those presses close it. Each handler future's get runs after
 * that, so a failed assertion inside a handler fails the test. Covered are: OK checked through a
 * Validateable child, a cancel validator, a progress monitor bound to a TaskProgress, the warning
 * table's sorting, copying, saving and filtering, and HTML and error messages.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

import org.junit.Test;

import melvotra.util.IWarning;
import melvotra.util.TaskProgress;
import melvotra.util.WarningReport;

/** guiDialog OK/Cancel with validation; WarningDlg lists, sorts and saves; guiProgressMonitor cancels. */
public class DialogsTest {
    /**
     * Counts validateData calls and answers with the ok flag, so a test can fail validation and
     * then pass it.
     */
    static class Check extends JComponent implements Validateable {
        boolean ok;
        int calls;
        @Override public boolean validateData(boolean alert, boolean commit) { calls++; return ok; }
    }

    @Test
    public void dialogValidatesOnOkAndAsksOnCancel() throws Exception {
        Check check = new Check();
        var pressed = Edt.onDialog("Ask", d -> {
            guiDialog dlg = (guiDialog) d;
            dlg.getButton(guiDialog.OK).doClick(0);
            // ok is still false here, so the first OK fails validation and the dialog stays up.
            assertTrue("invalid data keeps the dialog open", dlg.isShowing());
            check.ok = true;
            dlg.getButton(guiDialog.OK).doClick(0);
        });
        int rc = Edt.call(() -> {
            guiDialog dlg = new guiDialog(null, "Ask", 9);
            dlg.getDialogPane().add(check);
            return dlg.doModal();
        });
        pressed.get();
        assertEquals(guiDialog.OK, rc);
        // Two OK presses gave two validation calls.
        assertEquals(2, check.calls);

        // A one-element array lets the lambda change the count.
        int[] asked = { 0 };
        pressed = Edt.onDialog("Ask2", d -> {
            guiDialog dlg = (guiDialog) d;
            dlg.getButton(guiDialog.CANCEL).doClick(0);
            assertTrue(dlg.isShowing());
            dlg.getButton(guiDialog.CANCEL).doClick(0);
        });
        rc = Edt.call(() -> {
            guiDialog dlg = new guiDialog(null, "Ask2", 9);
            // The first call gives 1 > 1, false, so the first Cancel leaves the dialog open. The
            // second gives 2 > 1, true, so it closes.
            dlg.setCancelValidator(x -> ++asked[0] > 1);
            return dlg.doModal();
        });
        pressed.get();
        assertEquals(guiDialog.CANCEL, rc);
        // check belongs only to the first dialog, so its count stays at 2 through this cancel.
        assertFalse("cancel does not validate", check.calls > 2);
    }

    /**
     * Searches the children depth first and returns the first component of the type, or null. The
     * container itself is not tested.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    @Test
    public void progressMonitorShowsProgressAndCancels() throws Exception {
        TaskProgress progress = new TaskProgress();
        progress.reset(10);
        // reset(10) and setProgress(3) give the bar the 3 of 10 asserted in the handler.
        progress.setProgress(3);
        progress.setMessage("Working");
        guiProgressMonitor monitor = new guiProgressMonitor(null, "Progress", false, progress, 0);
        var seen = Edt.onDialog("Progress", d -> {
            JProgressBar bar = find(d, JProgressBar.class);
            assertEquals(3, bar.getValue());
            assertEquals(10, bar.getMaximum());
            ((guiDialog) d).getButton(guiDialog.CANCEL).doClick(0);
            assertFalse(d.isShowing());
        });
        monitor.begin();
        seen.get();
        // Cancelling from the dialog leaves the task no longer running.
        assertFalse(progress.isRunning());
    }

    static class Warn implements IWarning {
        final String where, what;
        Warn(String where, String what) { this.where = where; this.what = what; }
        /**
         * Type 0 gives the location, and any other type gives the description.
         */
        @Override public Comparable getWarningInfo(int type) { return type == 0 ? where : what; }
    }

    @Test
    public void warningDlgListsSortsAndSaves() throws Exception {
        WarningReport<Warn> report = new WarningReport<>(Arrays.asList(new Warn("a", "open edge"),
                new Warn("c", "tiny face"), new Warn("b", "flipped")), new int[] { 0, 1 }, new String[] { "Where", "What" });
        File out = File.createTempFile("warnings", ".txt");
        WarningDlg<Warn> dlg = Edt.call(() -> new WarningDlg<Warn>(null, "Warnings", "Found problems", report));
        Edt.run(() -> {
            assertEquals(3, dlg.getTable().getRowCount());
            dlg.getTable().setSortOrder(2); // descending on the first column
            assertEquals("c", dlg.getTable().getValueAt(0, 0));
            dlg.getTable().setRowSelectionInterval(0, 0);
            assertEquals("tiny face", dlg.getSelectedWarnings().get(0).what);
            Edt.button(dlg, "Copy to Clipboard").doClick(0);
        });
        String clip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The descending order c, b, a puts tiny face before flipped before open edge on the
        // clipboard.
        assertTrue(clip, clip.indexOf("tiny face") < clip.indexOf("flipped") && clip.indexOf("flipped") < clip.indexOf("open edge"));

        // The save dialog is answered by choosing the temp file and approving it, so the report is
        // written there.
        var saved = Edt.onDialog("Save", d -> {
            JFileChooser fc = find(d, JFileChooser.class);
            fc.setSelectedFile(out);
            fc.approveSelection();
        });
        Edt.run(() -> Edt.button(dlg, "Save to File...").doClick(0));
        saved.get();
        // The file opens with the tab-separated column names.
        assertTrue(new String(Files.readAllBytes(out.toPath())).startsWith("Where\tWhat"));

        Edt.run(() -> {
            // Removing the "c" warning leaves 2 rows, and the next copy no longer has tiny face.
            dlg.removeIf(w -> w.where.equals("c"));
            assertEquals(2, dlg.getTable().getRowCount());
            Edt.button(dlg, "Copy to Clipboard").doClick(0);
            dlg.dispose();
        });
        clip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertFalse(clip, clip.contains("tiny face"));
        out.delete();
    }

    @Test
    public void htmlAndErrorMessages() throws Exception {
        var pressed = Edt.onDialog("Note", d -> {
            assertTrue(find(d, HTMLLabel.class).getText().contains("<b>bold</b>"));
            ((guiDialog) d).getButton(guiDialog.OK).doClick(0);
        });
        Edt.run(() -> guiUtil.showHTMLMessageDialog(new JButton(), "Note", "Some <b>bold</b> text"));
        pressed.get();

        String msg = guiUtil.formatError("Could not save.", new RuntimeException(new java.io.IOException("disk full")));
        // The text reaches past the RuntimeException wrapper. It shows the nested exception's
        // simple class name and message after "Cause: " on a new line.
        assertEquals("Could not save.\nCause: IOException: disk full", msg);
    }
}
