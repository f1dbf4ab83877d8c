/*
 * Integer value range built only through the factories; a bound that is not given stays 0 with its
 * check flag off, and UNBOUNDED is one shared instance with every flag off.
 */
package melvotra.util;

import java.io.Serializable;

public class IntVR extends AbstractValueRange<Integer> implements Serializable
{
    static final long serialVersionUID = 1;

    public static final IntVR UNBOUNDED =
        new IntVR(0, 0, false, false, false, false);
    
    private IntVR(int minV, int maxV, boolean minC, boolean maxC, boolean minI, boolean maxI)
    {
        super(minV, maxV, minC, maxC, minI, maxI);
    }
    
    public static IntVR unbounded()                                         { return UNBOUNDED; }
    public static IntVR above(int minV, boolean minI)                       { return new IntVR(minV, 0, true, false, minI, false); }
    public static IntVR below(int maxV, boolean maxI)                       { return new IntVR(0, maxV, false, true, false, maxI); }
    public static IntVR between(int minV, int maxV, boolean minI, boolean maxI) { return new IntVR(minV, maxV, true, true, minI, maxI); }


    @Override
    public String format(Object v)
    {
        return v.toString();
    }
    
    
    /**
     * Returns the lower bound plus one, ignoring v: a minimum of 5 yields 6. The assert rejects
     * equal bounds when both ends are checked; a minimum of Integer.MAX_VALUE wraps to
     * Integer.MIN_VALUE.
     */
    @Override
    protected Integer clampMinUnincl(Integer v)
    {
        assert !checksMax() || !getMinValue().equals(getMaxValue());
        return getMinValue() + 1;
    }
    /**
     * Mirror case: the maximum minus one, so 5 yields 4; Integer.MIN_VALUE wraps to
     * Integer.MAX_VALUE.
     */
    @Override
    protected Integer clampMaxUnincl(Integer v)
    {
        assert !checksMin() || !getMinValue().equals(getMaxValue());
        return getMaxValue() - 1;
    }
}
