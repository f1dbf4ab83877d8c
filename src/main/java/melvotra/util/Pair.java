/*
 * Holds two final values compared by value, so pairs can serve as keys in hashed collections.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values.
 */
public class Pair<T1, T2> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final T1 v1;
    public final T2 v2;

    public Pair(T1 v1, T2 v2)
    {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Pair))
            return false;
        Pair<?, ?> p = (Pair<?, ?>)obj;
        return Objects.equals(v1, p.v1) && Objects.equals(v2, p.v2);
    }

    @Override
    public int hashCode()
    {
        // XOR makes Pair(a, b) and Pair(b, a) hash alike, and Pair(x, x) always hashes to 0.
        return Objects.hashCode(v1) ^ Objects.hashCode(v2);
    }
}
