package melvotra.util;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * A range of allowed values, optionally bounded below and/or above.
 */
public interface ValueRange<T> extends Predicate<T>, Serializable
{
    public boolean isMinInclusive();
    public boolean isMaxInclusive();
    public T getMinValue();
    public void setMinValue(T value);
    public T getMaxValue();
    public void setMaxValue(T value);
    public boolean checksMin();
    public boolean checksMax();

    /** @return whether <tt>value</tt> lies within the range */
    public boolean checkValue(T value);

    /** @return <tt>value</tt> moved into the range */
    public T clampValue(T value);

    /** @return a text telling the user which values are allowed */
    public String describeRange();
}
