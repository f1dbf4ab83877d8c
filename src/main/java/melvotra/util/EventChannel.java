package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A collection of changes to a set of objects.
 * The changes are supposed to be related to some controlled object set,
 * and changes are input via {@link #added(Object)}, {@link #removed(Object)} and
 * {@link #changed(Object, Object...)} methods.
 */
public class EventChannel<ObjT> extends AEventRec<ObjT>
{
    public static final Object EVT_GENERAL = Events.EVT_GENERAL;

    /**
     * An object is never in both d_adds and d_removes. Adding cancels a pending remove, and
     * removing cancels a pending add.
     */
    private final Set<ObjT> d_adds, d_removes;
    private final Map<Object, Set<ObjT>> d_changeMap;
    private final Class<ObjT> d_type;
    private final boolean d_identityObjHash;
    private final Predicate<? super ObjT> d_filter;

    /**
     * EventChannel
     * @param objType type of objects stored in event set (may be subclasses of this class)
     * @param identityObjHash if true, <tt>ObjT</tt> instances are input into
     *      hashed containers that must use identity based hash function. The
     *      {@link LinkedIdentityHashSet} hashed container is used in place of a regular hashed set
     */
    public EventChannel(Class<ObjT> objType, boolean identityObjHash)
    {
        d_type = objType;
        d_identityObjHash = identityObjHash;

        // Insertion-ordered sets. With identityObjHash they compare objects by == instead of
        // equals.
        d_adds = newObjSet();
        d_removes = newObjSet();
        d_changeMap = new LinkedHashMap<>();
        d_filter = Predicates.alwaysTrue();
    }

    /**
     * The given collections are shared, not copied. Views made by filter() therefore see later
     * events and are cleared by eventDispatched.
     */
    protected EventChannel(Class<ObjT> objType, Set<ObjT> adds, Set<ObjT> removes,
                           Map<Object, Set<ObjT>> changeMap, boolean identityObjHash,
                           Predicate<? super ObjT> filter)
    {
        d_type = objType;
        d_adds = adds;
        d_removes = removes;
        d_changeMap = changeMap;
        d_identityObjHash = identityObjHash;
        d_filter = filter;
    }

    @Override
    public IEventRecord<ObjT> filter(Predicate<? super ObjT> filter)
    {
        if(Predicates.alwaysTrue(filter))
            return this;
        if(Predicates.alwaysFalse(filter))
            return EmptyEventRec.INSTANCE;

        // The new filter replaces d_filter rather than combining with it, so filtering a filtered
        // channel drops the earlier predicate.
        return new EventChannel<>(d_type, d_adds, d_removes, d_changeMap,
                                  d_identityObjHash, filter);
    }

    /** @return class of objects in collection */
    public Class<ObjT> getObjectType()
    {
        return d_type;
    }

    /** @return filter applied to the objects in this collection */
    public Predicate<? super ObjT> getFilter()
    {
        return d_filter;
    }

    /** @return true if <tt>d_type</tt> is subtype of <tt>type</tt> */
    public boolean handlesSubType(Class type)
    {
        return type.isAssignableFrom(d_type);
    }

    protected Set<ObjT> newObjSet()
    {
        return (d_identityObjHash ? new LinkedIdentityHashSet<ObjT>() : new LinkedHashSet<ObjT>());
    }

    /**
     * Add an object.
     * Adding <tt>obj</tt> will unset it from being removed. A previously removed event will be
     * changed into a changed event, with no added event.
     * @param obj object to add
     * @return true if obj was added or recorded as changed
     */
    public boolean added(ObjT obj)
    {
        // removed(x) followed by added(x) leaves x neither added nor removed, with a single
        // EVT_GENERAL change.
        if(!d_removes.remove(obj))
        {
            d_adds.add(obj);
            return true;
        }
        else
        {
            // it was just removed, so now assume it changed
            return changed(obj);
        }
    }

    /**
     * Add objects
     * @param objs objects to add
     * @return true if any objects added
     */
    public boolean added(ObjT... objs)
    {
        boolean ret = false;
        for(ObjT a: objs)
        {
            if(added(a))
                ret = true;
        }
        return ret;
    }

    /**
     * Add objects
     * @param objs objects to add
     * @return true if any objects added
     */
    public boolean added(Collection<? extends ObjT> objs)
    {
        boolean ret = false;
        for(ObjT a: objs)
        {
            if(added(a))
                ret = true;
        }
        return ret;
    }

    private void removeChangesTo(ObjT obj)
    {
        // remove from all changes, and remove any now-empty-change-collections this may create
        Iterator<Map.Entry<Object, Set<ObjT>>> it = d_changeMap.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<Object, Set<ObjT>> curChg = it.next();
            Set<ObjT> chgVals = curChg.getValue();

            // if wasn't a change, then continue
            // If was previously changed, check for become empty
            if(chgVals.remove(obj) && chgVals.isEmpty())
            {
                // no more changes to value, so remove change-collection as well
                it.remove();
            }
        }
    }

    private void addChangeTo(ObjT obj, Object chg)
    {
        Set<ObjT> chgVals;
        // Change keys keep their first-seen order in the map.
        if((chgVals = d_changeMap.get(chg)) == null)
        {
            chgVals = newObjSet();
            d_changeMap.put(chg, chgVals);
        }

        // add object to change map
        chgVals.add(obj);
    }

    /**
     * Remove an object.
     * Removing <tt>obj</tt> will unset it from being added, and remove any set events.
     * @param obj object to remove
     * @return true if <tt>obj</tt> was scheduled to be removed, false if it was in added collection
     */
    public boolean removed(ObjT obj)
    {
        // added(x) followed by removed(x) cancels out: x is in neither set, and the call returns
        // false.
        if(!d_adds.remove(obj))
        {
            // Removal drops every change recorded for obj. Change keys left with no objects are
            // removed too, so getChanges never reports an empty change.
            removeChangesTo(obj);
            d_removes.add(obj);
            return true;
        }
        else  // it was an add, added cancels
        {
            return false;
        }
    }

    /**
     * Remove objects
     * @param objs objects to remove
     * @return true if any objects scheduled to be removed
     */
    public boolean removed(ObjT... objs)
    {
        // |= does not short-circuit, so every object is processed even after a true result.
        boolean ret = false;
        for(ObjT a: objs)
            ret |= removed(a);

        return ret;
    }

    /**
     * Remove objects
     * @param objs objects to remove
     * @return true if any objects scheduled to be removed
     */
    public boolean removed(Collection<? extends ObjT> objs)
    {
        boolean ret = false;
        for(ObjT a: objs)
            ret |= removed(a);

        return ret;
    }

    /**
     * Record changes to an object.
     * No change is recorded if <tt>obj</tt> is in the added or removed collections.
     * @param obj changed object
     * @param chg changes to add (EVT_GENERAL is used if not specified)
     * @return true if the change was recorded
     */
    public boolean changed(ObjT obj, Object... chg)
    {
        // if in add or remove collection, then no change event
        if(d_adds.contains(obj) || d_removes.contains(obj))
            return false;

        // No change keys means EVT_GENERAL. Repeating a change for an object has no effect, since
        // each key maps to a set.
        if(chg.length == 0)
            addChangeTo(obj, EVT_GENERAL);
        else
        {
            for(Object ch: chg)
                addChangeTo(obj, ch);
        }
        return true;
    }

    /**
     * Record changes to objects
     * @param objs changed objects
     * @param chg changes to use  (EVT_GENERAL is used if not specified)
     * @return true if any objects changed
     */
    public boolean changed(Collection<? extends ObjT> objs, Object... chg)
    {
        boolean ret = false;
        for(ObjT a: objs)
            ret |= changed(a, chg);

        return ret;
    }

    private Set<ObjT> filter(Set<ObjT> orig)
    {
        return theUtil.filter(orig, d_filter);
    }

    /** @return unmodifiable collection of objects to be added */
    @Override
    public Set<ObjT> getAddedObjs()
    {
        return filter(Collections.unmodifiableSet(d_adds));
    }

    /** @return unmodifiable collection of objects to be removed */
    @Override
    public Set<ObjT> getRemovedObjs()
    {
        return filter(Collections.unmodifiableSet(d_removes));
    }

    /** @return unmodifiable collection of distinct changes */
    @Override
    public Set<Object> getChanges()
    {
        // Unfiltered, this is a read-only view of the live key set, so later events show through
        // it.
        if(d_changeMap.isEmpty() || // Nothing at all
           Predicates.alwaysTrue(d_filter))
        {
            return Collections.unmodifiableSet(d_changeMap.keySet());
        }
        else
        {
            // Filter for those containing at least one matching object
            return theUtil.map(theUtil.filter(d_changeMap.entrySet(),
                                                entry -> !filter(entry.getValue()).isEmpty()),
                                 Map.Entry::getKey);
        }
    }

    /** Add the changes to an object to <tt>col</tt> */
    @Override
    public void getChanges(Object obj, Collection<Object> col)
    {
        // The filter is applied only to objects of d_type, so it never sees a foreign type. Other
        // objects are searched directly.
        if(!d_type.isInstance(obj) || d_filter.test((ObjT)obj))
        {
            for(Map.Entry<Object, Set<ObjT>> e: d_changeMap.entrySet())
            {
                if(e.getValue().contains(obj))
                {
                    col.add(e.getKey());
                }
            }
        }
    }

    /**
     * @return collection of objects whose changes match f
     */
    @Override
    public Set<ObjT> getChangedObjs(Predicate<Object> ch)
    {
        // Filters.rejectAll() is matched by identity. Any other rejecting predicate goes through
        // the loop and yields an empty set.
        if(d_changeMap.isEmpty() ||
           ch == Filters.rejectAll()) // Nothing at all
        {
            return Collections.emptySet();
        }
        else
        {
            Set<ObjT> changed = Collections.emptySet();
            int count = 0;
            for(Map.Entry<Object, Set<ObjT>> e: d_changeMap.entrySet())
            {
                if(!ch.test(e.getKey()))
                    continue;

                // The first match returns its filtered set without a copy. From the second match
                // on, results are merged into a fresh set, so addAll never writes into a set
                // stored in d_changeMap.
                if(count == 0)
                {
                    changed = filter(e.getValue());
                }
                else
                {
                    if(count == 1)
                    {
                        Set<ObjT> newSet = newObjSet();
                        newSet.addAll(filter(changed));
                        changed = newSet;
                    }
                    changed.addAll(filter(e.getValue()));
                }
                count++;
            }

            return changed;
        }
    }

    /**
     * @return collection of objects whose changes intersect with the list of changes.
     * Changed objects are included if: an object had a change event and its changes include
     * <tt>ch</tt>.
     */
    @Override
    public Set<ObjT> getChangedObjs(Object... ch)
    {
        if(d_changeMap.isEmpty())
        {
            return Collections.emptySet();
        }
        else if(ch.length == 0)
        {
            // A single change key returns its filtered set directly. Several keys are merged into
            // a new set.
            if(d_changeMap.size() == 1)
            {
                return filter(d_changeMap.values().iterator().next());
            }
            else
            {
                Set<ObjT> newSet = newObjSet();
                for(Set<ObjT> chSet: d_changeMap.values())
                    newSet.addAll(filter(chSet));

                return newSet;
            }
        }
        else if(ch.length == 1)
        {
            // A single requested change is a direct lookup by key equality. An unknown key gives
            // an empty set.
            Set<ObjT> chSet = d_changeMap.get(ch[0]);
            if(chSet == null)
                return Collections.emptySet();
            else
                return filter(chSet);
        }
        else
        {
            Set<ObjT> newSet = newObjSet();
            for(Object c: ch)
            {
                Set<ObjT> chSet = d_changeMap.get(c);
                if(chSet != null)
                    newSet.addAll(filter(chSet));
            }
            return newSet;
        }
    }

    /**
     * Check if has a change event
     * @param obj object to check for change to
     * @return true if <tt>obj</tt> is changed with any change
     */
    @Override
    public boolean isChanged(Object obj)
    {
        if(!d_type.isInstance(obj) || d_filter.test((ObjT)obj))
        {
            for(Set<ObjT> val: d_changeMap.values())
            {
                if(val.contains(obj))
                    return true;
            }
        }
        return false;
    }

    /**
     * Check if has a specific change event
     * @param obj object to check for change to
     * @param chg change to check for
     * @return true if <tt>obj</tt> is changed with change <tt>chg</tt>
     */
    @Override
    public boolean isChanged(Object obj, Object chg)
    {
        if(!d_type.isInstance(obj) || d_filter.test((ObjT)obj))
        {
            // The empty default avoids a null for a change never recorded.
            return d_changeMap.getOrDefault(chg, Collections.emptySet()).contains(obj);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean containsChange(Object chg)
    {
        Set<ObjT> objs = d_changeMap.get(chg);
        if(objs == null)
            return false;
        // True only if at least one object under chg passes d_filter.
        return !filter(objs).isEmpty();
    }

    protected void eventDispatched()
    {
        // These collections are shared with every view made by filter(), so those views are
        // emptied as well.
        d_adds.clear();
        d_removes.clear();
        d_changeMap.clear();
    }

    @Override
    public String toString()
    {
        return "EventChannel of " + d_type;
    }
}
