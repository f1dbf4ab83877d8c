/*
 * Event record with no content: each set query returns an immutable empty set, each boolean query
 * returns false, and filtering returns the same object. Because it holds no state, the shared
 * raw-typed INSTANCE can stand in for an empty record of any element type.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

/** Empty event collection, never has any events */
public class EmptyEventRec<ObjT> extends AEventRec<ObjT>
{
    /**
     * The raw type lets this single instance be returned as an IEventRecord of any element type,
     * as the filter methods in CompositeEvtRec and EventChannel do.
     */
    @SuppressWarnings("rawtypes")
    public static final EmptyEventRec INSTANCE = new EmptyEventRec();

    @Override
    public IEventRecord<ObjT> filter(Predicate<? super ObjT> p)
    {
        return this;
    }

    /**
     * Declared here without an override annotation; it returns false on every call.
     */
    public boolean hasChanged()
    {
        return false;
    }

    @Override
    public Set<ObjT> getAddedObjs()
    {
        return Collections.emptySet();
    }

    @Override
    public Set<ObjT> getRemovedObjs()
    {
        return Collections.emptySet();
    }

    @Override
    public Set<Object> getChanges()
    {
        return Collections.emptySet();
    }

    @Override
    public Set<ObjT> getChangedObjs(Object... changes)
    {
        return Collections.emptySet();
    }

    @Override
    public Set<ObjT> getChangedObjs(Predicate<Object> f)
    {
        return Collections.emptySet();
    }

    @Override
    public void getChanges(Object obj, Collection<Object> col)
    {
        // Do nothing
    }

    @Override
    public boolean isChanged(Object obj)
    {
        return false;
    }

    @Override
    public boolean isChanged(Object obj, Object evt)
    {
        return false;
    }

    @Override
    public boolean containsChange(Object evt)
    {
        return false;
    }
}
