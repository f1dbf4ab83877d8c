/*
 * Wraps the generic value range for UnitDouble bounds, built through static factories that set
 * which ends are checked and whether each end is inclusive. from and getDoubleRange translate to
 * and from a plain DoubleVR by attaching or stripping a unit. Each of them picks one of four
 * shapes by which ends are checked. The clamp overrides supply the replacement the base class uses
 * when a value falls at or beyond an exclusive bound, nudging it inside by a small offset.
 */
package melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import melvotra.util.AbstractValueRange;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

public class UnitDoubleVR
extends AbstractValueRange<UnitDouble>
implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Shared instance with neither end checked; unbounded() hands back this same object rather
	 * than building a new one.
	 */
	public static final UnitDoubleVR UNBOUNDED = new UnitDoubleVR(null, null, false, false, false, false);

	public static UnitDoubleVR unbounded() {
		return UNBOUNDED;
	}

	public static UnitDoubleVR above(UnitDouble v_min, boolean fIsMinInclusive) {
		return new UnitDoubleVR(v_min, null, true, false, fIsMinInclusive, false);
	}

	public static UnitDoubleVR below(UnitDouble v_max, boolean fIsMaxInclusive) {
		return new UnitDoubleVR(null, v_max, false, true, false, fIsMaxInclusive);
	}

	public static UnitDoubleVR between(UnitDouble v_min, UnitDouble v_max, boolean fIsMinInclusive, boolean fIsMaxInclusive) {
		return new UnitDoubleVR(v_min, v_max, true, true, fIsMinInclusive, fIsMaxInclusive);
	}

	public static UnitDoubleVR above(double min, Unit unit, boolean fIsMinInclusive) {
		return above(new UnitDouble(min, unit), fIsMinInclusive);
	}

	public static UnitDoubleVR below(double max, Unit unit, boolean fIsMaxInclusive) {
		return below(new UnitDouble(max, unit), fIsMaxInclusive);
	}

	public static UnitDoubleVR between(double min, double max, Unit unit, boolean fIsMinInclusive, boolean fIsMaxInclusive) {
		return between(new UnitDouble(min, unit), new UnitDouble(max, unit), fIsMinInclusive, fIsMaxInclusive);
	}

	/**
	 * The given unit is attached to each checked bound and the inclusive flags are copied, so a
	 * DoubleVR from 0 to 5 with metres becomes a range from 0 m to 5 m.
	 */
	public static UnitDoubleVR from(DoubleVR vr, Unit unit) {
		if (!vr.checksMin() && !vr.checksMax())
			return unbounded();
		if (!vr.checksMin() && vr.checksMax())
			return below(new UnitDouble(vr.getMaxValue(), unit), vr.isMaxInclusive());
		if (vr.checksMin() && !vr.checksMax())
			return above(new UnitDouble(vr.getMinValue(), unit), vr.isMinInclusive());
		return between(
				new UnitDouble(vr.getMinValue(), unit),
				new UnitDouble(vr.getMaxValue(), unit),
				vr.isMinInclusive(),
				vr.isMaxInclusive());
	}

	@Override
	public String format(Object obj) {
		return Global.format((UnitDouble)obj);
	}

	// must have a sensible value for unit (i.e. not null) if ValueRange is bounded
	public DoubleVR getDoubleRange(Unit unit) {
		// Each checked bound is read with getValue(unit), and the inclusive flags carry over
		// unchanged.
		if (!checksMin() && !checksMax())
			return DoubleVR.unbounded();
		if (!checksMin() && checksMax())
			return DoubleVR.below(getMaxValue().getValue(unit), isMaxInclusive());
		if (checksMin() && !checksMax())
			return DoubleVR.above(getMinValue().getValue(unit), isMinInclusive());
		return DoubleVR.between(getMinValue().getValue(unit), getMaxValue().getValue(unit), isMinInclusive(), isMaxInclusive());
	}

	protected UnitDoubleVR(UnitDouble v_min, UnitDouble v_max, boolean fCheckMin, boolean fCheckMax, boolean fIsMinInclusive, boolean fIsMaxInclusive) {
		super(v_min, v_max, fCheckMin, fCheckMax, fIsMinInclusive, fIsMaxInclusive);
	}

	@Override
	protected UnitDouble clampMaxUnincl(UnitDouble obj) {
		// When both ends are checked and equal there is no interior to step into, so the value is
		// returned as given.
		if (checksMin() && checksMax() && this.getMinValue().equals(this.getMaxValue()))
			return obj;
		// Example: with min 0 m and max 2 m the offset is 0.000002 m, so a value at or above 2 m
		// becomes 1.999998 m.
		return this.getMaxValue().sub(this.getClampOffset());
	}

	@Override
	protected UnitDouble clampMinUnincl(UnitDouble obj) {
		if (checksMin() && checksMax() && this.getMinValue().equals(this.getMaxValue()))
			return obj;
		return this.getMinValue().add(this.getClampOffset());
	}

	private UnitDouble getClampOffset() {
		UnitDouble clampOffset;
		if (checksMin() && checksMax()) {
			Unit unit = this.getMaxValue().getUnit();
			// Both bounds are read in the max bound's unit so that the width is computed in one
			// unit.
			final double minVal = this.getMinValue().getValue(unit);
			final double maxVal = this.getMaxValue().getValue(unit);
			final double diff = (maxVal - minVal) * 0.000001; // a millionth of the range width
			clampOffset = new UnitDouble(diff, unit);
		} else {
			// With only one end checked there is no width to scale, so a fixed step of 0.01 in
			// that bound's own unit is used.
			Unit unit = checksMin() ? this.getMinValue().getUnit() : this.getMaxValue().getUnit();
			clampOffset = new UnitDouble(0.01, unit);
		}
		return clampOffset;
	}
}
