package melvotra.util;

import java.util.Arrays;
import java.util.Iterator;

public class CompositeIterator<E> implements Iterator<E>
{
    /**
     * d_lastIt is kept because update may already have moved d_currIt to the next iterable by the
     * time remove is called.
     */
    private Iterator<? extends Iterable<? extends E>> d_collIt;
    private Iterator<? extends E> d_currIt;
    private Iterator<? extends E> d_lastIt;

    @SafeVarargs
    public CompositeIterator(Iterable<? extends E>... iters)
    {
        this(Arrays.asList(iters));
    }

    public CompositeIterator(Iterable<? extends Iterable<? extends E>> iters)
    {
        d_collIt = iters.iterator();
        d_currIt = null;
    }

    /** If current iterator has been exhausted, goto next one */
    protected void update()
    {
        // no change: current iterator exists and there is a next value
        if(d_currIt != null && d_currIt.hasNext())
            return;

        // otherwise, find next iterator with at least one value
        d_currIt = null;
        while(d_collIt.hasNext())
        {
            Iterator<? extends E> chkIt = d_collIt.next().iterator();
            if(chkIt.hasNext())
            {
                d_currIt = chkIt;
                return;
            }
        }
    }

    @Override
    public boolean hasNext()
    {
        update();

        return d_currIt != null;
    }

    @Override
    public E next()
    {
        update();

        d_lastIt = d_currIt;
        // When no element remains, this returns null instead of throwing.
        return d_currIt == null ? null : d_currIt.next();
    }

    /**
     * Does nothing if next has not been called yet.
     */
    @Override
    public void remove()
    {
        // remove through the iterator that returned the last element
        if(d_lastIt != null)
            d_lastIt.remove();
    }
}
