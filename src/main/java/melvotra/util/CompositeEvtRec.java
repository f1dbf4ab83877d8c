/*
 * Presents several event records as one. Boolean queries ask each channel in list order and stop
 * at the first true answer. Set queries return new live views built from the inner CompositeSet
 * classes. Each view fetches the matching set from a channel at most once and then iterates the
 * channels' sets in turn through CompositeIterator. Filtering builds a new composite over each
 * channel's own filtered record, and the merged change set is computed on first request and kept.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Event collection made by combining other collections */
public class CompositeEvtRec<ObjT> extends AEventRec<ObjT>
{
    private final List<? extends IEventRecord<? extends ObjT>> d_channels;
    private Set<Object> d_cachedChanges;

    @SuppressWarnings("unchecked")
    public CompositeEvtRec(Collection<? extends IEventRecord<? extends ObjT>> chans)
    {
        // A List argument is used as is rather than copied, so later changes to the caller's list
        // show up here; any other collection is copied into an ArrayList in its iteration order.
        d_channels = chans instanceof List ? (List<? extends IEventRecord<? extends ObjT>>)chans : new ArrayList<>(
                chans);
    }

    @SuppressWarnings({
                              "rawtypes", "unchecked"
    })
    @Override
    public IEventRecord<ObjT> filter(Predicate<? super ObjT> p)
    {
        // Predicates that accept or reject everything short-circuit: this record or the shared
        // empty record is returned without touching any channel.
        if(Predicates.alwaysTrue(p))
            return this;
        if(Predicates.alwaysFalse(p))
            return EmptyEventRec.INSTANCE;

        // Each channel filters itself, and the results are combined in the same channel order as
        // this record.
        List<IEventRecord<ObjT>> newChans = new ArrayList<>(d_channels.size());
        for(IEventRecord chan: d_channels)
            newChans.add(chan.filter(p));

        return new CompositeEvtRec<ObjT>(newChans);
    }

    @Override
    public boolean isModified()
    {
        for(IEventRecord<? extends ObjT> c: d_channels)
        {
            if(c.isModified())
                return true;
        }
        return false;
    }

    @Override
    public Set<ObjT> getAddedObjs()
    {
        // Each call returns a fresh view; a channel's added set is fetched only when the view
        // first needs it, and then reused by that view.
        return new CompAddSet();
    }

    @Override
    public Set<ObjT> getRemovedObjs()
    {
        return new CompRemoveSet();
    }

    @Override
    public Set<Object> getChanges()
    {
        // Built on the first call and returned on every later call. The LinkedHashSet drops
        // changes reported by more than one channel and keeps the order in which channels first
        // report them.
        if(d_cachedChanges == null)
        {
            LinkedHashSet<Object> changes = new LinkedHashSet<>();
            for(IEventRecord<? extends ObjT> c: d_channels)
                changes.addAll(c.getChanges());

            d_cachedChanges = changes;
        }

        return d_cachedChanges;
    }

    @Override
    public Set<ObjT> getChangedObjs(Object... changes)
    {
        return new CompChangedObjsSet(changes);
    }

    @Override
    public Set<ObjT> getChangedObjs(Predicate<Object> f)
    {
        return new CompChangedObjsSet2(f);
    }

    @Override
    public boolean isChanged(Object obj)
    {
        for(IEventRecord<? extends ObjT> c: d_channels)
        {
            if(c.isChanged(obj))
                return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(Object obj, Object evt)
    {
        for(IEventRecord<? extends ObjT> c: d_channels)
        {
            if(c.isChanged(obj, evt))
                return true;
        }
        return false;
    }

    @Override
    public boolean containsChange(Object evt)
    {
        for(IEventRecord<? extends ObjT> c: d_channels)
        {
            if(c.containsChange(evt))
                return true;
        }
        return false;
    }

    @Override
    public void getChanges(Object obj, Collection<Object> col)
    {
        // Only the first channel that reports obj as changed adds its changes to col; the loop
        // returns right after that channel.
        for(IEventRecord<? extends ObjT> c: d_channels)
        {
            if(c.isChanged(obj))
            {
                c.getChanges(obj, col);
                return;
            }
        }
    }

    private abstract class CompositeSet<E> extends AbstractSet<E>
    {
        /**
         * Keyed by channel identity, so two channels that compare equal still get separate cached
         * sets.
         */
        private final Map<IEventRecord<? extends ObjT>, Set<? extends E>> d_cachedSets;

        public CompositeSet()
        {
            d_cachedSets = new IdentityHashMap<>();
        }

        /**
         * Supplies the set from one channel that this view combines; it is reached through
         * getCachedSet, which caches the result.
         */
        protected abstract Set<? extends E> getSet(IEventRecord<? extends ObjT> c);

        protected Set<? extends E> getCachedSet(IEventRecord<? extends ObjT> c)
        {
            Set<? extends E> s = d_cachedSets.get(c);
            // A missing entry means this channel has not been asked yet; the fetched set is stored
            // so later queries on this view reuse the same set object.
            if(s == null)
            {
                s = getSet(c);
                d_cachedSets.put(c, s);
            }
            return s;
        }

        @Override
        public Iterator<E> iterator()
        {
            // Gathers every channel's set in channel order; CompositeIterator then walks them one
            // after another and skips any empty set.
            List<Set<? extends E>> sets = new ArrayList<>(d_channels.size());
            for(IEventRecord<? extends ObjT> c: d_channels)
                sets.add(getCachedSet(c));

            return new CompositeIterator<>(sets);
        }

        @Override
        public int size()
        {
            int sz = 0;
            for(IEventRecord<? extends ObjT> c: d_channels)
                sz += getCachedSet(c).size();

            return sz;
        }

        @Override
        public boolean contains(Object o)
        {
            for(IEventRecord<? extends ObjT> c: d_channels)
            {
                // True as soon as any channel's set holds o; later channels are not consulted.
                if(getCachedSet(c).contains(o))
                    return true;
            }

            return false;
        }

        @Override
        public boolean isEmpty()
        {
            for(IEventRecord<? extends ObjT> c: d_channels)
            {
                // Empty only when every channel's set is empty; the check stops at the first set
                // that is not empty.
                if(!getCachedSet(c).isEmpty())
                    return false;
            }

            return true;
        }
    }

    /**
     * View over the objects that any channel reports as added.
     */
    private class CompAddSet extends CompositeSet<ObjT>
    {
        @Override
        protected Set<? extends ObjT> getSet(IEventRecord<? extends ObjT> c)
        {
            return c.getAddedObjs();
        }
    }

    /**
     * View over the objects that any channel reports as removed.
     */
    private class CompRemoveSet extends CompositeSet<ObjT>
    {
        @Override
        protected Set<? extends ObjT> getSet(IEventRecord<? extends ObjT> c)
        {
            return c.getRemovedObjs();
        }
    }

    private class CompChangedObjsSet extends CompositeSet<ObjT>
    {
        /**
         * The change keys are passed unchanged to each channel's getChangedObjs(Object...).
         */
        private final Object[] d_changes;

        public CompChangedObjsSet(Object[] changes)
        {
            d_changes = changes;
        }

        @Override
        protected Set<? extends ObjT> getSet(IEventRecord<? extends ObjT> c)
        {
            return c.getChangedObjs(d_changes);
        }
    }

    private class CompChangedObjsSet2 extends CompositeSet<ObjT>
    {
        /**
         * The predicate is passed unchanged to each channel's getChangedObjs(Predicate).
         */
        private final Predicate<Object> d_filter;

        public CompChangedObjsSet2(Predicate<Object> filter)
        {
            d_filter = filter;
        }

        @Override
        protected Set<? extends ObjT> getSet(IEventRecord<? extends ObjT> c)
        {
            return c.getChangedObjs(d_filter);
        }
    }
}
