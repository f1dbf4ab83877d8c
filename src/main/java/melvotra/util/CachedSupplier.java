/*
 * Wraps a supplier so that its value is computed once and then reused from a soft reference; if
 * the garbage collector clears that reference, the next get calls the supplier again.
 */
package melvotra.util;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

public class CachedSupplier<T> implements Supplier<T>
{
    private final Supplier<T> d_supplier;
    private SoftReference<Object> d_cachedVal;

    public CachedSupplier(Supplier<T> supplier)
    {
        d_supplier = supplier;
        d_cachedVal = null;
    }

    /**
     * Stored in place of a null result, so a cached null can be told apart from a cleared
     * reference.
     */
    private static final Object s_null = new Object();

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T get()
    {
        Object ttemp;

        if(d_cachedVal != null)
        {
            ttemp = d_cachedVal.get();
            if(ttemp == s_null)
                return null;
            if(ttemp != null)
                return (T)ttemp;
        }

        ttemp = d_supplier.get();
        Object val = (ttemp == null ? s_null : ttemp);
        d_cachedVal = new SoftReference<>(val);
        return (T)ttemp;
    }
}
