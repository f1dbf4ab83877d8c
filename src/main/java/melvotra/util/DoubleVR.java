package melvotra.util;

import java.io.Serializable;

public final class DoubleVR extends AbstractValueRange<Double> implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * Both check flags are false, so the 0 bounds are never used.
     */
    public static final DoubleVR UNBOUNDED = new DoubleVR(0, 0, false, false, false, false);

    private DoubleVR(double min, double max, boolean checkMin, boolean checkMax, boolean incMin, boolean incMax)
    {
        super(min, max, checkMin, checkMax, incMin, incMax);
    }

    /** @return range representing all values  */
    public static DoubleVR unbounded()
    {
        return UNBOUNDED;
    }

    /** @return range representing all values greater than arg */
    public static DoubleVR above(double low, boolean inc)
    {
        // checkMax is false, so the max of 0 is ignored. below does the same for the min.
        return new DoubleVR(low, 0, true, false, inc, false);
    }

    /** @return range representing all values less than arg */
    public static DoubleVR below(double hi, boolean inc)
    {
        return new DoubleVR(0, hi, false, true, false, inc);
    }

    /** @return range representing all values between args */
    public static DoubleVR between(double low, double hi, boolean incLow, boolean incHi)
    {
        return new DoubleVR(low, hi, true, true, incLow, incHi);
    }

    @Override
    public String format(Object o){
        return Global.format(((Double)o).doubleValue());
    }

    @Override
    protected Double clampMaxUnincl(Double val)
    {
        assert this.getMaxValue() != null;
        if(this.checksMin() && this.checksMax() && this.getMinValue().equals(this.getMaxValue()))
            return null; // empty range: no value fits between equal exclusive bounds

        // A null value or a value strictly inside the bound is returned unchanged.
        if(val != null && val >= this.getMaxValue())
            return this.getMaxValue() - getClampOffset();
        return val;
    }

    @Override
    protected Double clampMinUnincl(Double val)
    {
        assert this.getMinValue() != null;
        if(this.checksMin() && this.checksMax() && this.getMinValue().equals(this.getMaxValue()))
            return null; // empty range: no value fits between equal exclusive bounds

        if(val != null && val <= this.getMinValue())
            return this.getMinValue() + getClampOffset();
        return val;
    }

    private double getClampOffset()
    {
        // A bounded range offsets by a millionth of its width, e.g. min 0, max 10 gives 1e-5, so
        // 12 clamps to 9.99999. A one-sided range uses 0.01, so above(5, false) clamps 3 to 5.01.
        if(this.checksMin() && this.checksMax())
            return (this.getMaxValue() - this.getMinValue()) * 1e-6;
        else
            return 1e-2;
    }
}
