/*
 * Shows a frame and starts the wait cursor through its WaitCursorMgr. It checks that input is
 * blocked, that the application reports the frame's button as blocked, that the glass pane is
 * visible and that the root pane has the wait cursor. Ending the wait cursor undoes each of these.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.Cursor;

import javax.swing.JButton;

import org.junit.Test;

/** WaitCursorMgr blocks a frame's input and shows the wait cursor; Application reports it. */
public class WaitCursorTest {
    @Test
    public void blocksInputAndShowsWaitCursor() throws Exception {
        // Application.getApp needs an instance, and the temp folder serves as its home.
        new Application(System.getProperty("java.io.tmpdir"));
        Edt.run(() -> {
            guiFrame frame = new guiFrame("Busy");
            JButton btn = new JButton("b");
            frame.add(btn);
            frame.pack();
            frame.setVisible(true);
            WaitCursorMgr mgr = frame.getWaitCursorMgr();
            mgr.beginWaitCursor();
            assertTrue(mgr.isInputBlocked());
            assertTrue(Application.getApp().isInputBlocking(btn));
            assertTrue(frame.getGlassPane().isVisible());
            assertEquals(Cursor.WAIT_CURSOR, frame.getRootPane().getCursor().getType());
            mgr.endWaitCursor();
            assertFalse(Application.getApp().isInputBlocking(btn));
            assertFalse(frame.getGlassPane().isVisible());
            assertEquals(Cursor.DEFAULT_CURSOR, frame.getRootPane().getCursor().getType());
            // The frame is disposed so no window outlives the test.
            frame.dispose();
        });
    }
}
