package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

import melvotra.util.DoubleVR;

/** Typing on an attached view opens the current choice's field; committing tells the listeners. */
public class ValueEditorTest {
    @Test
    public void typedValueIsCommittedToListeners() throws Exception {
        Edt.run(() -> {
            JFrame frame = new JFrame("view");
            JPanel view = new JPanel();
            view.setPreferredSize(new java.awt.Dimension(300, 200));
            frame.add(view);
            frame.pack();
            frame.setVisible(true);

            ValueEditor ve = new ValueEditor(view);
            ValueField<Double> dist = ValueFields.doubleFld(DoubleVR.unbounded());
            ValueField<Double> angle = ValueFields.doubleFld(DoubleVR.unbounded());
            ve.addChoice("OFFSET", new ValueEditor.Choice(0, "Distance", dist));
            ve.addChoice("OFFSET", new ValueEditor.Choice(1, "Angle", angle));
            List<Boolean> commits = new ArrayList<>();
            ve.addListener((e, commit) -> commits.add(commit));
            ve.attach();

            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '4'));
            assertTrue(dist.isShowing());
            assertEquals("4", dist.getText());
            try { dist.commitEdit(); } catch (java.text.ParseException ex) { fail(); }
            assertEquals(List.of(true), commits);
            assertEquals(4.0, (Double) ve.getValue(), 0);
            assertFalse(dist.isShowing());
            assertTrue(ve.getStatusMessage().startsWith("Distance"));

            ve.setValue(30.0, 1, true);
            assertEquals(List.of(true, false), commits);
            assertEquals(0, ve.getCurrentChoiceId());
            dist.getActionMap().get("nextChoice").actionPerformed(null);
            assertEquals(1, ve.getCurrentChoiceId());
            assertEquals(30.0, (Double) ve.getValue(), 0);

            ve.detach();
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '5'));
            assertFalse(angle.isShowing());
            frame.dispose();
        });
    }
}
