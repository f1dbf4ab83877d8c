/*
 * Answers event-record queries from three abstract sources: getAddedObjs, getRemovedObjs and
 * getChanges. Every predicate here depends only on whether those collections are empty or contain
 * given objects.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public abstract class AEventRec<ObjT> implements IEventRecord<ObjT> {

    @Override
    public boolean isModified() {
        return !getAddedObjs().isEmpty() || !getRemovedObjs().isEmpty() || !getChanges().isEmpty();
    }

    @Override
    public boolean areAddsOnly() {
        // True only when adds exist and nothing was removed or changed; the two other ...Only
        // methods follow the same pattern.
        return hasAddedObjs() && !hasRemovedObjs() && !hasChangedObjs();
    }

    @Override
    public boolean areRemovesOnly() {
        return !hasAddedObjs() && hasRemovedObjs() && !hasChangedObjs();
    }

    @Override
    public boolean areChangesOnly() {
        return !hasAddedObjs() && !hasRemovedObjs() && hasChangedObjs();
    }

    @Override
    public boolean hasAddedObjs() {
        return !getAddedObjs().isEmpty();
    }

    @Override
    public boolean hasRemovedObjs() {
        return !getRemovedObjs().isEmpty();
    }

    @Override
    public boolean hasChangedObjs() {
        return !getChanges().isEmpty();
    }

    @Override
    public boolean hasChangedObjs(Object... objs) {
        Set changes = getChanges();
        for (Object obj : objs) {
            if (changes.contains(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasChangedObjs(Predicate<Object> pred2filter) {
        for (Object change : getChanges()) {
            if (pred2filter.test(change)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean areChangesExclusiveTo(Object... objs) {
        if (objs.length >= 1) {
            // exclusive when every change is one of the given objs
            int hit = 0;
            // Counts how many of the given objects appear among the changes and compares that with
            // the change count, e.g. changes {a, b} and objs (a, b, c) give 2 == 2, so true.
            for (Object obj : Sets.fromArrayLIHS(objs)) {
                if (hasChangedObjs(obj)) {
                    hit++;
                }
            }
            return hit == getChanges().size();
        } else {
            // An empty argument list trips the assertion and, with assertions off, yields false.
            assert false;
        }
        return false;
    }

    @Override
    public boolean areChangesExclusiveTo(Predicate<Object> pred2filter) {
        // Identity checks against the shared reject-all and accept-all filters answer without
        // scanning the changes.
        if (pred2filter == Filters.rejectAll()) {
            return false;
        }
        if (pred2filter == Filters.acceptAll()) {
            return true;
        }
        // Otherwise every change must pass, so an empty change set gives true.
        for (Object change : getChanges()) {
            if (!pred2filter.test(change)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Set<ObjT> getChangedNotOfType(Object... objFilters) {
        // Works on a copy so the record's own change set is not altered; what is left after
        // removing the filters is looked up through getChangedObjs.
        Set set = new LinkedHashSet(getChanges());
        set.removeAll(Arrays.asList(objFilters));
        if (set.isEmpty()) {
            return Collections.EMPTY_SET;
        } else {
            return getChangedObjs(set.toArray());
        }
    }

}
