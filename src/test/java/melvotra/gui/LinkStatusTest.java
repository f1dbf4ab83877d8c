/*
 * Checks, on the event thread, linked enabling and modified state. link enables a field and a
 * panel's children only while the check box is selected, and link2 with true does the reverse.
 * Component groups enable and collect their members together, and an enabled filter overrides a
 * radio button. A click in a nested panel marks the outer panel modified until setModified(false)
 * clears the whole tree.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/** Linked controls follow a button; groups enable together; modified state propagates. */
public class LinkStatusTest {
    @Test
    public void linkedControlsAndModifiedState() throws Exception {
        Edt.run(() -> {
            JCheckBox chk = new JCheckBox();
            JTextField a = new JTextField();
            JTextField inner = new JTextField();
            guiPanel pnl = new guiPanel();
            pnl.add(inner);
            guiUtil.link(chk, a, pnl);
            JTextField b = new JTextField();
            guiUtil.link2(chk, true, b);
            // inner sits inside pnl, so linking the panel reaches its children too.
            assertFalse(a.isEnabled() || inner.isEnabled());
            assertTrue(b.isEnabled());
            chk.setSelected(true);
            assertTrue(a.isEnabled() && inner.isEnabled());
            assertFalse(b.isEnabled());

            ComponentGroup<JTextField> group = new ComponentGroup<>();
            group.add(a);
            group.add(b);
            group.setEnabled(false);
            assertFalse(a.isEnabled() || b.isEnabled());
            ComponentGroup2<JTextField> made = guiUtil.group(JTextField.class, a, b);
            made.add(inner);
            // After inner is added and a removed, two members remain.
            assertTrue(made.remove(a) && made.getComponentCount() == 2);

            guiRadioButton radio = new guiRadioButton("r");
            radio.setEnabledFilter(c -> false);
            assertFalse(radio.isEnabled());
            // The filter's false keeps the button disabled, while isEnabledSet still reports true.
            assertTrue(radio.isEnabledSet());

            guiCheckBox box = new guiCheckBox("x");
            guiPanel outer = new guiPanel();
            guiPanel nested = new guiPanel();
            nested.add(box);
            nested.add(radio);
            outer.add(nested);
            assertFalse(outer.isModified());
            box.doClick(0);
            assertTrue(outer.isModified());
            outer.setModified(false);
            // Clearing the outer panel also clears the check box deep inside it.
            assertFalse(box.isModified() || outer.isModified());
        });
    }
}
