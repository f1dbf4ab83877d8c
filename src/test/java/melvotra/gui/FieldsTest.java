/*
 * Checks the typed text fields. type() replaces all the text, as a user would, then validateData
 * reports whether the text is accepted. Integer, double, spin, formatted and button-backed fields
 * are covered. In the second test an alerting validation pops up a message dialog, which onDialog
 * closes. A unit field then converts inches to feet.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.jscience.physics.units.Unit;
import org.junit.Test;

import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/** Typed fields accept valid values, reject bad or out-of-range ones, and a unit field converts. */
public class FieldsTest {
    /**
     * Selecting all and replacing the selection swaps out the whole text rather than inserting
     * into it.
     */
    private static void type(javax.swing.text.JTextComponent f, String text) {
        f.selectAll();
        f.replaceSelection(text);
    }

    @Test
    public void typedFieldsValidate() throws Exception {
        Edt.run(() -> {
            guiIntField i = new guiIntField(5, IntVR.between(0, 10, true, true));
            type(i, "7");
            assertTrue(i.validateData(false, true));
            assertEquals(Integer.valueOf(7), i.getValue());
            type(i, "x7");
            // "x7" does not parse as an integer, so it fails.
            assertFalse(i.validateData(false, true));
            type(i, "42");
            assertFalse(i.validateData(false, true));
            // 42 is outside 0..10, so it fails, and the last accepted value 7 stays.
            assertEquals(Integer.valueOf(7), i.getValue());

            ValueField<Double> vf = ValueFields.doubleFld(DoubleVR.above(1.0, true));
            // With nothing typed, the field holds 1.0, the bound given to above.
            assertEquals(1.0, vf.getValue(), 0);
            type(vf, "0.5");
            // 0.5 is below the bound, so the edit is already invalid before validation.
            assertFalse(vf.isEditValid());
            assertFalse(vf.validateData(false, false));
            type(vf, "2.5");
            assertTrue(vf.validateData(false, true));
            assertEquals(2.5, vf.getValue(), 0);
            assertTrue(vf.isModified());

            SpinBox spin = new SpinBox(5, 0, 6);
            // Component 1 of the SpinBox is taken as its up button.
            JButton up = (JButton) spin.getComponent(1);
            up.doClick(0);
            up.doClick(0);
            // Two up clicks starting from 5 end at 6 rather than 7.
            assertEquals(6, spin.getValue());

            guiFormattedFld<Number> nf = new guiFormattedFld<>(java.text.NumberFormat.getInstance(), null);
            // A null value is shown as empty text.
            assertEquals("", nf.getText());

            guiTFWithButton tfb = new guiTFWithButton("C:/some/folder/file.txt");
            int width = tfb.getTextField().getPreferredSize().width;
            tfb.setButtonCommand(new guiTFWithButton.CopyCmd(tfb.getTextField()));
            assertEquals("only the button is made square", width, tfb.getTextField().getPreferredSize().width);
        });
    }

    @Test
    public void errorIsShownAndUnitFieldConverts() throws Exception {
        // the out-of-range message comes up in a dialog, which we close
        var closed = Edt.onDialog("Invalid Entry", dlg -> {
            String msg = ((JOptionPane) dlg.getContentPane().getComponent(0)).getMessage().toString();
            // The message names the rejected value.
            assertTrue(msg, msg.contains("42"));
            dlg.dispose();
        });
        Edt.run(() -> {
            guiIntField i = new guiIntField(5, IntVR.between(0, 10, true, true));
            type(i, "42");
            assertFalse(i.validateData(true, true));
        });
        closed.get();

        Unit ft = Unit.valueOf("ft");
        Edt.run(() -> {
            ValueField<UnitDouble> u = ValueFields.udFld(new ConstantUnitSrc(ft));
            assertNull(u.getValue());
            type(u, "18 in");
            assertTrue(u.validateData(false, true));
            // Worked: 18 in is 18/12 = 1.5 ft.
            assertEquals(1.5, u.getValue().getValue(ft), 1e-9);
            // Setting the value back redisplays it in the unit from the field's unit source, feet.
            u.setValue(u.getValue());
            assertTrue(u.getText(), u.getText().contains("ft"));
        });
    }
}
