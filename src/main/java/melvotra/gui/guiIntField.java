/*
 * Integer text field limited by an IntVR. The entry is trimmed and parsed with Integer.valueOf, so
 * " 42 " gives 42, while "4.2" fails with the default number parse exception.
 */
package melvotra.gui;

import java.text.ParseException;

import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/** Text field holding an int within an IntVR. */
public class guiIntField extends guiValueField<Integer> {
    public guiIntField(int value, IntVR range) {
        super(value, range);
    }

    @Override
    protected String format(Integer value) {
        return value.toString();
    }

    @Override
    public Integer parse(String value) throws ParseException {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw getDefaultNumParseException();
        }
    }

    @Override
    protected ValueRange<Integer> getUncheckedRange(Integer value) {
        return IntVR.unbounded();
    }
}
