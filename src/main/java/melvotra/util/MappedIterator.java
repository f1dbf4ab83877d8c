/*
 * Wraps an iterator and converts each element lazily through a function as it is handed out, so
 * the source's order and length stay unchanged.
 */
package melvotra.util;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Iterator whose elements are those of another iterator mapped through a function.
 */
public class MappedIterator<InT, OutT> implements Iterator<OutT>
{
    private final Iterator<InT> d_it;
    private final Function<? super InT, ? extends OutT> d_func;

    public MappedIterator(Iterator<InT> it, Function<? super InT, ? extends OutT> func)
    {
        d_it = it;
        d_func = func;
    }

    @Override
    public boolean hasNext()
    {
        return d_it.hasNext();
    }

    @Override
    public OutT next()
    {
        // The function runs anew on every call and nothing is cached.
        return d_func.apply(d_it.next());
    }

    @Override
    public void remove()
    {
        // Removal goes straight to the source iterator.
        d_it.remove();
    }
}
