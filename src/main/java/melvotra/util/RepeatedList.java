package melvotra.util;

import java.util.Collections;
import java.util.List;

/**
 * A read-only list holding <tt>base</tt> repeated <tt>times</tt> times.
 */
public class RepeatedList<E> extends FlattenedList<E>
{
    public RepeatedList(List<E> base, int times)
    {
        super(Collections.nCopies(times, base));
    }
}
