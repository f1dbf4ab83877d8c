/*
 * Double text field that shows and reads values through the Global helpers. It starts at 0 clamped
 * into the range, so range 5..10 starts at 5.
 */
package melvotra.gui;

import java.text.ParseException;

import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.ValueRange;

/** Text field holding a double within a DoubleVR; starts at 0 clamped into the range. */
public class guiDoubleField extends guiValueField<Double> {
    public guiDoubleField(DoubleVR range) {
        super(range.clampValue(0.0), range);
    }

    /**
     * Boxes the primitive and hands it to the generic setValue.
     */
    public void setValue(double value) {
        setValue(Double.valueOf(value));
    }

    @Override
    protected String format(Double value) {
        return Global.format(value.doubleValue());
    }

    @Override
    public Double parse(String value) throws ParseException {
        return Global.parseDouble(value);
    }

    @Override
    protected ValueRange<Double> getUncheckedRange(Double value) {
        return DoubleVR.unbounded();
    }
}
