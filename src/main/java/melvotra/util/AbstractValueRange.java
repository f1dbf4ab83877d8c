package melvotra.util;

import melvotra.Intl;

/*
 example:
 	MinValue=0, MinInclusive=true
 	MaxValue=1, MaxInclusive=false 
 	
 	no min or max checked => accept everything
 	
 	describe itself:
	 1) The value must lie in the range: minValue <= x < maxValue
	 2) The value must lie in the range: x >= minValue
	 3) Any value is allowed.
*/
public abstract class AbstractValueRange<T extends Comparable>
implements ValueRange<T>
{
	private T			d_min;
	private T			d_max;
	private boolean		d_minInclusive;
	private boolean		d_maxInclusive;
	private boolean		d_checkMin = false;
	private boolean		d_checkMax = false;
	
	public abstract String format(Object value);

	/**
	 * A bound is read only when its check flag is set, so an unchecked bound may be null.
	 */
	protected AbstractValueRange(T v_min, T v_max, boolean fCheckMin, boolean fCheckMax,boolean fIsMinInclusive, boolean fIsMaxInclusive) {
		d_min = v_min;
		d_max = v_max;
		d_minInclusive = fIsMinInclusive;
		d_maxInclusive = fIsMaxInclusive;
		d_checkMin = fCheckMin;
		d_checkMax = fCheckMax;
	}

	@Override
	public boolean isMinInclusive() { return d_minInclusive; }	
	@Override
	public boolean isMaxInclusive() { return d_maxInclusive; }
	@Override
	public T getMinValue() { return d_min; }
	@Override
	public void setMinValue(T c) { d_min = c; }
	@Override
	public T getMaxValue() { return d_max; }
	@Override
	public void setMaxValue(T c) { d_max = c; }
	@Override
	public boolean checksMin() { return d_checkMin; }
	@Override
	public boolean checksMax() { return d_checkMax; }

	@Override
	public boolean checkValue(T obj) {
		// An unchecked end always passes. With min 0 inclusive and max 1 exclusive, 0 passes and 1
		// fails.
		boolean fMinOk = true;
		boolean fMaxOk = true;

		if (d_checkMin) {
			if (d_minInclusive) {
				fMinOk = ( obj.compareTo(d_min) >= 0 );	// value is greater than or equal to min value
			} else {
				fMinOk = ( obj.compareTo(d_min) > 0 );	// value is greater than min
			}
		}
		
		if (d_checkMax) {
			if (d_maxInclusive) {
				fMaxOk = ( obj.compareTo(d_max) <= 0 );	// value is less than or equal to max value
			} else {
				fMaxOk = ( obj.compareTo(d_max) < 0 );	// value is less than max value
			}
		}
		
		return fMinOk && fMaxOk;
	}

	@Override
	public boolean test(T obj) {
		return checkValue(obj);
	}

	// value returned for a value below an inclusive minimum
	protected T clampMinIncl(T obj) { return d_min; }
	
	// value returned for a value at or below an exclusive minimum
	protected T clampMinUnincl(T obj) { return null; }
	
	// value returned for a value above an inclusive maximum
	protected T clampMaxIncl(T obj) { return d_max; }
	// value returned for a value at or above an exclusive maximum
	protected T clampMaxUnincl(T obj) { return null; }

	// handles whether the min and max boundaries are inclusive or exclusive
	@Override
	public T clampValue(T obj) {

		// clamp the lower boundary
		if (d_checkMin) {
			// Min is tested first. A value failing it returns without the max being looked at.
			final int lowerCompar = obj.compareTo(d_min);
			if (d_minInclusive && lowerCompar < 0) return clampMinIncl(obj);
			// For an exclusive min, a value equal to min is also out. The base hook yields null
			// unless it is overridden.
			if (!d_minInclusive && lowerCompar <= 0) return clampMinUnincl(obj);
		}
		
		// clamp the upper boundary
		if (d_checkMax) {
			final int upperCompar = obj.compareTo(d_max);
			if (d_maxInclusive && upperCompar > 0) return clampMaxIncl(obj);
			// A value equal to an exclusive max is out and goes to the hook, which returns null in
			// the base class.
			if (!d_maxInclusive && upperCompar >= 0) return clampMaxUnincl(obj);
		}
		
		// Values inside the range come back unchanged.
		return obj;
	}
	
	// descString names the value, followed by the range description
	public String describeError(String descString) {
		// The localized pattern must keep both %s, first the name and then the range text.
		return String.format(Intl.intl("%s must be %s"), descString, toString());
	}
	
	@Override
	public String describeRange() {
		return toString();
	}
	
	@Override
	public String toString() {
		// Picks one of nine phrasings from which ends are checked and their inclusivity.
		if (d_checkMin && d_checkMax) {
			if (d_minInclusive && d_maxInclusive) return String.format(Intl.intl("The value must lie in the range: %s <= x <= %s"), format(d_min), format(d_max));
			else if (d_minInclusive) return String.format(Intl.intl("The value must lie in the range: %s <= x < %s"), format(d_min), format(d_max));
			else if (d_maxInclusive) return String.format(Intl.intl("The value must lie in the range: %s < x <= %s"), format(d_min), format(d_max));
			else return String.format(Intl.intl("The value must lie in the range: %s < x < %s"), format(d_min), format(d_max));
		} else if (d_checkMin) {
			if (d_minInclusive) return String.format(Intl.intl("The value must lie in the range: x >= %s"), format(d_min));
			else return String.format(Intl.intl("The value must lie in the range: x > %s"), format(d_min));
		} else if (d_checkMax) {
			if (d_maxInclusive) return String.format(Intl.intl("The value must lie in the range: x <= %s"), format(d_max));
			else return String.format(Intl.intl("The value must lie in the range: x < %s"), format(d_max));
		} else {
			return Intl.intl("Any value is allowed.");
		}
	}
}
