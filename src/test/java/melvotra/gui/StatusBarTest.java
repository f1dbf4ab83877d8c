/*
 * Builds status bars from arrays of pane widths. It checks message text set through a shared
 * guiStatusMessage and through setMessage per pane, clearing, and hiding and reshowing pane 1. It
 * also checks that three panes lay out without overlap.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import javax.swing.JLabel;

import org.junit.Test;

/** The status bar shows and clears guiStatusMessages, and toggles panes. */
public class StatusBarTest {
    @Test
    public void showsAndClearsMessages() throws Exception {
        Edt.run(() -> {
            guiStatusBar bar = new guiStatusBar(new double[] { -1, 80 });
            guiStatusMessage msg = new guiStatusMessage();
            bar.setStatusMessage(msg);
            msg.setMessage("Ready");
            assertEquals("Ready", ((JLabel) bar.getPane(0)).getText());
            bar.setMessage(1, "2 selected");
            assertEquals("2 selected", ((JLabel) bar.getPane(1)).getText());
            bar.clearMessages();
            // A cleared pane shows a single space rather than empty text.
            assertEquals(" ", ((JLabel) bar.getPane(0)).getText());

            int count = bar.getComponentCount(); // panes and separator
            bar.togglePane(1, false);
            // Hiding pane 1 removes two components.
            assertEquals(count - 2, bar.getComponentCount());
            bar.togglePane(1, true);
            assertEquals(count, bar.getComponentCount());
            // Showing it again restores the count and puts the pane back at index 2, after two
            // other components.
            assertSame(bar.getPane(1), bar.getComponent(2));

            guiStatusBar three = new guiStatusBar(new double[] { -1, 80, 80 });
            // A fixed size and an explicit doLayout give real bounds to compare.
            three.setSize(400, 30);
            three.doLayout();
            for (java.awt.Component a : three.getComponents())
                for (java.awt.Component b : three.getComponents())
                    assertTrue("panes and separators do not overlap", a == b || !a.getBounds().intersects(b.getBounds()));
        });
    }
}
