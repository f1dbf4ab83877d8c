package melvotra.gui;

import java.text.ParseException;

import melvotra.Intl;
import melvotra.gui.format.AFormat;
import melvotra.gui.format.DoubleFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/** Factories for the standard ValueFields. */
public class ValueFields {
    /** A double field limited to the range, starting at 0 clamped into it. */
    public static ValueField<Double> doubleFld(DoubleVR range) {
        return new ValueField<Double>(new DoubleFormat(), range, false, range.clampValue(0.0));
    }

    /** An int field limited to the range, starting at 0 clamped into it. */
    public static ValueField<Integer> intFld(IntVR range) {
        return new ValueField<Integer>(new IntFormat(), range, false, range.clampValue(0));
    }

    /** A length (or other unit) field shown in the unit source's unit; starts empty. */
    public static ValueField<UnitDouble> udFld(IUnitSrc unit) {
        return new ValueField<UnitDouble>(new UnitDoubleFormat(unit), null, true, null);
    }

    private static class IntFormat extends AFormat<Integer> {
        @Override
        protected Integer parse(String s) throws ParseException {
            try {
                return Integer.valueOf(s.trim());
            } catch (NumberFormatException e) {
                throw new ParseException(String.format(Intl.intl("Unparseable number: %s"), s), 0);
            }
        }

        @Override
        protected String toString(Integer val) {
            return val.toString();
        }
    }
}
