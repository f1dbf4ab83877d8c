package melvotra.units;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.util.theUtil;

/**
 * A UnitDouble is a floating point value with a dimensioned unit.
 *
 */
public class UnitDouble implements Serializable, Comparable {

    static final long serialVersionUID = 1L;
    private final double d_value;
    private final Unit d_unit;

    /**
     * Construct a UnitDouble with the given value and unit.
     */
    public UnitDouble(double value, Unit unit) throws ConversionException {
        this.d_value = value;
        this.d_unit = unit;
    }

    /**
     * Construct a new UnitDouble with the same value but a different unit interpretation.
     * If the unit is compatible, this object is returned unchanged, otherwise it just changes
     * the interpretation.
     */
    public UnitDouble reinterpret(Unit u) {
        if (isCompatible(u))
            return this;

        return new UnitDouble(d_value, u);
    }

    /**
     * Convert this variable to the given unit. Will throw a ConversionException if
     * the unit is incompatible.
     */
    public UnitDouble convert(Unit u) throws ConversionException {
        return from(d_value, d_unit, u);
    }

    /**
     * Convert the value from a given unit to the second unit.
     */
    public static UnitDouble from(double valFrom, Unit from, Unit to) {
        return new UnitDouble(convert(valFrom, from, to), to);
    }

    /** Create the maximum value for the given unit */
    public static UnitDouble maxValue(Unit u) {
        // Double.MAX_VALUE is finite, so isInfinite() is false for this value.
        return new UnitDouble(Double.MAX_VALUE, u);
    }

    /** Create the maximum negative value for the given unit */
    public static UnitDouble maxNegValue(Unit u) {
        return new UnitDouble(-Double.MAX_VALUE, u);
    }

    public boolean isInfinite() {
        return Double.isInfinite(d_value);
    }

    /**
     * Return true if the given unit is the same or can be converted to the existing unit.
     */
    public boolean isCompatible(Unit u) {
        return areCompatible(d_unit, u);
    }

    /**
     * Return the value in the given set of units. Throws a ConversionException if
     * the units are not compatible.
     */
    public double getValue(Unit u) throws ConversionException {
        return get(u);
    }

    /**
     * Return the value in the given set of units. Throws a ConversionException if
     * the units are not compatible.
     */
    public double get(Unit u) throws ConversionException {
        // The identity test is a fast path. Equal but distinct unit instances go through the
        // converter.
        if (d_unit == u) {
            return d_value;
        }

        if (!areCompatible(d_unit, u)) {
            throw formatError(d_unit, u);
        } else {
            return d_unit.getConverterTo(u).convert(d_value);
        }
    }

    public double getValueNoUnit() {
        return d_value;
    }

    /** Return value without requiring a unit (not sure which is better) */
    public double getRawValue() {
        return d_value;
    }

    /**
     * Return the unit for this value.
     */
    public Unit getUnit() {
        return d_unit;
    }

    /**
     * Convert between units, where they are compatible.
     */
    public static double convert(double value, Unit u1, Unit u2) throws ConversionException {
        // Unlike get, this uses equals, so equal unit instances skip conversion.
        if (u1.equals(u2)) {
            return value;
        }

        if (areCompatible(u1, u2)) {
            return u1.getConverterTo(u2).convert(value);
        } else {
            throw formatError(u1, u2);
        }
    }

    /**
     * Get the difference between two measurements.
     */
    public UnitDouble diff(UnitDouble ud) {
        // The result is never negative. For example, 1 m diff 50 cm gives |1 - 0.5| = 0.5 m.
        if (d_unit == ud.d_unit) {
            double distBetween = Math.abs(d_value - ud.d_value);

            return new UnitDouble(distBetween, d_unit);
        } else if (d_unit == null && ud.d_unit != null) {
            double distBetween = Math.abs(d_value - ud.d_value);

            return new UnitDouble(distBetween, ud.d_unit);
        } else if (d_unit != null && ud.d_unit == null) {
            double distBetween = Math.abs(d_value - ud.d_value);

            return new UnitDouble(distBetween, d_unit);
        } else if (d_unit == null && ud.d_unit == null) {
            double distBetween = Math.abs(d_value - ud.d_value);

            return new UnitDouble(distBetween, null);
        } else {
            // No compatibility test is made here, so incompatible units fail inside
            // getConverterTo.
            double conv = ud.getUnit().getConverterTo(d_unit).convert(ud.d_value);
            double distBetween = Math.abs(d_value - conv);

            return new UnitDouble(distBetween, d_unit);
        }
    }

    /**
     * Add the value of the given UnitDouble to this object and return the new object.
     */
    public UnitDouble add(UnitDouble ud) throws ConversionException {
        return add(ud.d_value, ud.d_unit);
    }

    /**
     * Add the value and unit to the existing and return the new object.
     */
    protected UnitDouble add(double value, Unit u) throws ConversionException {
        double newVal;

        // The result keeps this unit, and the other value is converted into it. For example, 1 m +
        // 20 cm gives 1.2 m.
        if (d_unit == u) {
            newVal = d_value + value;
        } else if (!areCompatible(d_unit, u)) {
            throw formatError(d_unit, u);
        } else {
            newVal = d_value + u.getConverterTo(d_unit).convert(value);
        }

        return new UnitDouble(newVal, d_unit);
    }

    /**
     * Subtract the value and unit from the existing and return the new object.
     */
    public UnitDouble sub(UnitDouble ud) throws ConversionException {
        // The raw value is negated before it is converted into this unit.
        return add(-ud.d_value, ud.d_unit);
    }

    public UnitDouble multiply(UnitDouble ud) {
        double val = d_value * ud.d_value;
        // The units multiply as well, and neither value is converted. For example, 2 m times 3 s
        // gives 6 m·s.
        Unit unit = d_unit.multiply(ud.d_unit);

        return new UnitDouble(val, unit);
    }

    public UnitDouble divide(UnitDouble ud) {
        // Dividing by zero yields infinity or NaN under IEEE rules, not an exception.
        double val = d_value / ud.d_value;
        Unit unit = d_unit.divide(ud.d_unit);

        return new UnitDouble(val, unit);
    }

    public UnitDouble scale(double scl) {
        return new UnitDouble(d_value * scl, d_unit);
    }

    public UnitDouble sqrt() {
        // A negative value gives NaN.
        return new UnitDouble(Math.sqrt(d_value), d_unit.root(2));
    }

    public UnitDouble power(int exp) {
        return new UnitDouble(Math.pow(d_value, exp), d_unit.pow(exp));
    }

    public UnitDouble root(int exp) {
        // This uses pow(1/exp). A negative value gives NaN even for odd exp, so the root of -8
        // with exp 3 is NaN, not -2.
        return new UnitDouble(Math.pow(d_value, 1.0 / exp), d_unit.root(exp));
    }

    public UnitDouble abs() {
        return new UnitDouble(Math.abs(d_value), d_unit);
    }

    public UnitDouble negate() {
        return new UnitDouble(-d_value, d_unit);
    }

    /**
     * Return the minimum of the two values.
     */
    public static UnitDouble min(UnitDouble udL, UnitDouble udR) throws ConversionException {
        Unit lu = udL.getUnit();
        Unit ru = udR.getUnit();

        // Ties return udR, since the test is strict. The input object itself is returned, never a
        // converted copy.
        if (lu == ru) {
            return udL.getValue(lu) < udR.getValue(ru) ? udL : udR;
        } else if (!areCompatible(lu, ru)) {
            throw formatError(lu, ru);
        } else {
            // getValue(ru) takes the identity fast path and returns udR's raw value.
            double ruv = ru.getConverterTo(lu).convert(udR.getValue(ru));

            return udL.getValue(lu) < ruv ? udL : udR;
        }
    }

    /**
     * Return the maximum of the two values.
     */
    public static UnitDouble max(UnitDouble udL, UnitDouble udR) throws ConversionException {
        Unit lu = udL.getUnit();
        Unit ru = udR.getUnit();

        // Ties return udR here too.
        if (lu == ru) {
            return udL.getValue(lu) > udR.getValue(ru) ? udL : udR;
        } else if (!areCompatible(lu, ru)) {
            throw formatError(lu, ru);
        } else {
            double ruv = ru.getConverterTo(lu).convert(udR.getValue(ru));

            return udL.getValue(lu) > ruv ? udL : udR;
        }
    }

    /**
     * Compare this object with the specified object for order. Returns a negative
     * integer, zero, or a positive integer as this object is less than, equal to,
     * or greater than the specified object.
     */
    @Override
    public int compareTo(Object o) throws ConversionException {
        // A non-UnitDouble argument throws ClassCastException. ConversionException must be
        // unchecked, since an override of compareTo cannot add a checked exception.
        UnitDouble ud = (UnitDouble) o;
        Unit u = ud.getUnit();
        int ret;

        if (d_unit == u) {
            ret = Double.compare(d_value, ud.d_value);
        } else if (!areCompatible(d_unit, u)) {
            throw formatError(d_unit, u);
        } else {
            // Both values are compared in this unit's system unit. For example, 1 km against 500 m
            // compares 1000 with 500.
            ret = Double.compare(d_unit.getConverterTo(d_unit.getSystemUnit()).convert(d_value),
                    u.getConverterTo(d_unit.getSystemUnit()).convert(ud.d_value));
        }

        return ret;
    }

    /**
     * Compare this object with the specified object for order. Returns a negative
     * integer, zero, or a positive integer as this object is less than, equal to,
     * or greater than the specified object.
     */
    public int compareTo(UnitDouble ud, double epsilon) throws ConversionException {
        Unit u = ud.getUnit();
        int ret;

        if (d_unit == u) {
            // Epsilon is measured in this unit when the units match, but in system units
            // otherwise.
            ret = theUtil.compare(d_value, ud.d_value, epsilon);
        } else if (!areCompatible(d_unit, u)) {
            throw formatError(d_unit, u);
        } else {
            ret = theUtil.compare(d_unit.getConverterTo(d_unit.getSystemUnit()).convert(d_value),
                    u.getConverterTo(d_unit.getSystemUnit()).convert(ud.d_value), epsilon);
        }

        return ret;
    }

    /**
     * Less than with and epsilon tolerance
     */
    public boolean lt(UnitDouble ud, double tol) throws ConversionException {
        return compareTo(ud, tol) < 0;
    }

    /**
     * Less than or equal with and epsilon tolerance
     */
    public boolean le(UnitDouble ud, double tol) throws ConversionException {
        return compareTo(ud, tol) <= 0;
    }

    /**
     * Greater than with and epsilon tolerance
     */
    public boolean gt(UnitDouble ud, double tol) throws ConversionException {
        return compareTo(ud, tol) > 0;
    }

    /**
     * Greater than or equal with and epsilon tolerance
     */
    public boolean ge(UnitDouble ud, double tol) throws ConversionException {
        return compareTo(ud, tol) >= 0;
    }

    /**
     * Equals with and epsilon tolerance
     */
    public boolean eq(UnitDouble ud, double tol) throws ConversionException {
        // Unlike compareTo(ud, epsilon), the tolerance here is measured in this unit.
        return epsilonEquals(ud, tol);
    }

    private static ConversionException formatError(Unit lu, Unit ru) {
        // The message text goes through Intl.intl before formatting.
        String msg = String.format(Intl.intl("Cannot convert from %1$s to %2$s."), lu, ru);

        return new ConversionException(msg);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param object The reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     * @see #hashCode
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof UnitDouble)) {
            return false;
        }
        UnitDouble ud = (UnitDouble) object;
        // Incompatible units compare unequal instead of letting compareTo throw.
        if (!areCompatible(d_unit, ud.d_unit)) {
            return false;
        }
        // Equality is exact after conversion, so 1 km equals 1000 m.
        return compareTo(object) == 0 ? true : false;
    }

    /**
     * Returns a hash code value for the object.
     * @see #equals
     */
    @Override
    public int hashCode() {
        // Hashing the system-unit value keeps it in line with equals across units.
        return hashCode(d_value, d_unit);
    }

    public static int hashCode(double value, Unit unit) {
        final Unit sysUnit = unit.getSystemUnit();
        final double hashvalue = unit.getConverterTo(sysUnit).convert(value);

        return theUtil.hashCode(hashvalue);
    }

    /**
     * Returns true if ud differs from d_value by less than 1 part
     * in one million.
     */
    public boolean tolEquals(UnitDouble ud) {
        if (ud == null) {
            return false;
        }

        double dit = d_value;
        // getValue with the value's own unit returns the raw value.
        double udt = convert(ud.getValue(ud.getUnit()), ud.getUnit(), getUnit());
        double diff;

        // An exact match is checked first. A zero value would otherwise get a zero relative
        // tolerance. For example, 1000 against 1000.0005 gives diff 0.0005, which is within the
        // tolerance of 0.001.
        if ((diff = Math.abs(dit - udt)) == 0.0) {
            return true;
        }
        return diff <= Math.abs(Math.min(dit, udt) / (1.0E6));
    }

    /**
     * Returns true if ud differs from d_value by the epsilon 
     * value. In other words, the absolute value of the difference between this
     * d_value and the d_value described by ud must be less than or equal to 
     * epsilon.
     */
    public boolean epsilonEquals(UnitDouble ud, double epsilon) {
        if (ud == null) {
            return false;
        }
        // Epsilon is in this unit. For example, 1 m against 1001 mm with epsilon 0.01 gives diff
        // 0.001, which is true.
        return Math.abs(d_value - convert(ud.getValue(ud.getUnit()), ud.getUnit(), getUnit())) <= epsilon;
    }

    /**
     * Format the UnitDouble based on the given NumberFormat.
     */
    public String format(NumberFormat nf) {
        return nf.format(d_value) + " " + d_unit;
    }

    @Override
    public String toString() {
        return d_value + " " + d_unit;
    }

    /**
     * Test for unit compatibility.
     */
    public static boolean areCompatible(Unit u1, Unit u2) {
        // Two steps are needed. Pairs that pass isCompatible but cannot build a converter still
        // count as incompatible.
        if (!u1.isCompatible(u2)) {
            return false;
        }

        try {
            u1.getConverterTo(u2);
            return true;
        } catch (ConversionException e) {
            return false;
        }
    }
}
