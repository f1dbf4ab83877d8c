package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Basically works the same as an IdentityHashSet, but lets you do more metrics/ class filters
 * basically: keep track of a set of all interesting objects
 *
 */
public class SetMetrics implements Serializable, Cloneable {
 
	/**
	 * Fixed version number for serialized forms of this class.
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * Chosen once at construction. When true, buckets compare elements by identity; when false,
	 * they use equals/hashCode.
	 */
	private final boolean d_identityHashes;
	
	/**
	 * Keyed by each object's exact runtime class, so subclasses get separate buckets. removeEntry
	 * drops a bucket once it is empty.
	 */
	private Hashtable<Class, Set<Object>> d_hash = new Hashtable<Class, Set<Object>>();
		
	
	public SetMetrics() {
		this(Collections.EMPTY_SET);
	}
	
	public SetMetrics(Collection objects) {
		this(objects, true);
	}
	
	public SetMetrics(boolean identityHash) {
		this(Collections.EMPTY_SET, identityHash);
	}
	
	
	/**
	 * The mode must be assigned before the loop, because add creates buckets through newSet, which
	 * reads it.
	 */
	public SetMetrics(Collection objs, boolean identityHash) {
		d_identityHashes = identityHash;
		for (Object o : objs)
			add(o);
	}
	
	protected <T> Set<T> newSet() {
		return d_identityHashes ? new LinkedIdentityHashSet<T>() : new LinkedHashSet<T>();
	}
	
	
	/**
	 * Inserts the o object into the hashtable at specified class type and returns
	 * true if it was inserted (wasn't already in the set)
	 * 
	 * @return Returns true if the object was inserted in the set
	 */
	public boolean add(Object o) { return addEntry(o.getClass(), o); }
	
	/**
	 * Looks only in the bucket for the object's exact class. A null argument throws
	 * NullPointerException at getClass, as add does.
	 */
	public boolean contains(Object o) {
		Set s = d_hash.get(o.getClass());
		if (s != null)
			return s.contains(o);
		return false;
	}
	
	public boolean remove(Object o) {
		return removeEntry(o.getClass(), o);
	}
	
	public void clear() {
		d_hash.clear();
	}
	
	/**
	 * Removes the o object from hashtable in class c bucket. Deletes the bucket if
	 * there are no more objects in it.
	 * 
	 * @return Returns true if the object was successfully removed from the set.
	 */
	private boolean removeEntry(Class c, Object o) {
		Set set = d_hash.get(c);
		if (set == null)
			return false;
		
		boolean removed = set.remove(o);
		
		// Removing emptied buckets means every key in d_hash has at least one object.
		if (set.isEmpty())
			d_hash.remove(c);
		
		return removed;
	}
	
	/**
	 * Inserts the o object in the hashtable at specified class c bucket. 
	 * Adds a new bucket if necessary
	 */
	private boolean addEntry(Class c, Object o) {
		Set set = d_hash.get(c);
		if (set == null)
			d_hash.put(c, set = newSet());
		
		return set.add(o);
	}
	
	
	/**
	 * Returns a new Set with elements of the specifed classes in Class[]. 
	 * Search is done with unique objects only.
	 */
	public <T> Set<T> filter(Class<? extends T> ...classes) {
		// Objects of the listed classes and their subclasses, all passing because DefFilter
		// accepts everything.
		return filter(new DefFilter<T>(classes));
	}
	
	/**
	 * A bucket can match several filter classes and be scanned more than once. The result set
	 * absorbs the repeats.
	 */
	public <T> Set<T> filter(IFilter<T> filter) {
		Set<T> matches = newSet();
		for (Map.Entry<Class, Set<Object>> classEntry : d_hash.entrySet())
			for (Class clazz : filter.getClazzes())
				if (clazz.isAssignableFrom(classEntry.getKey()))
					for (Object o : classEntry.getValue()) {
						// The cast cannot fail, since the bucket's key was just checked as
						// assignable to clazz.
						T t = (T)clazz.cast(o);
						if (filter.objectPasses(t))
							matches.add(t);
					}
		
		return matches;
	}
	
	/**
	 * @return true iff no objects matching the given filter exist
	 */
	public <T> boolean isEmpty(IFilter<T> filter) {
		for (Map.Entry<Class, Set<Object>> classEntry : d_hash.entrySet())
			for (Class clazz : filter.getClazzes())
				if (clazz.isAssignableFrom(classEntry.getKey()))
					for (Object o : classEntry.getValue()) {
						if (filter.objectPasses((T)clazz.cast(o)))
							return false;
					}
		
		return true;
	}
	
	
	/**
	 * Unlike filter, this has no set to absorb repeats, hence the break below.
	 */
	public <T> int count(IFilter<T> filter) {
		int count = 0;
		for (Map.Entry<Class, Set<Object>> classEntry : d_hash.entrySet())
			for (Class clazz : filter.getClazzes())
				if (clazz.isAssignableFrom(classEntry.getKey())) {
					for (Object o : classEntry.getValue())
						if (filter.objectPasses((T)clazz.cast(o)))
							count++;
					break; // count each bucket once, under its first matching class
				}
		
		return count;
	}
	
	
	/**
	 * Gets the number of every unique part of a given class in the model, or of derived classes from it
	 */
	public int getNum(Class... classes) {
		// With getNum(A.class, B.class), where B extends A, each B object is still counted once.
		return  count(new DefFilter(classes));
	}
	
	/**
	 * Returns whether this thing contains no objects (ignoring classes)
	 */
	public boolean isEmpty() {
		for (Set s : d_hash.values())
			if (!s.isEmpty())
				return false;
		return true;
	}
	
	/**
	 * Returns whether this SetMetrics is exclusive in the given class with a total stored number of 1
	 */
	public boolean isExclusiveSingle(Class clazz) {
		// True only if exactly one object is stored and its class is clazz or a subclass of it.
		return isExclusive(clazz) && getNum(clazz) == 1;
	}
	
	/**
	 * Returns true if at least one object of the given class is matched by the predicate
	 */
	public <T> boolean containsAny(Class<T> clazz, Predicate<? super T> filter) {
		for (Map.Entry<Class, Set<Object>> classEntry : d_hash.entrySet())
			if (clazz.isAssignableFrom(classEntry.getKey())) {
				Set<Object> objects = classEntry.getValue();
				// The stream stops at the first object that passes the predicate.
				if (objects.stream().map(o -> clazz.cast(o)).filter(filter).findAny().isPresent())
					return true;
			}	
		
		return false;
	}
	
	/**
	 * Returns whether only the objects of the given class exist in the structure
	 * @param clazz The class that is exclusive
	 */
	public <T> boolean isExclusive(Class<T> clazz, Predicate<? super T> objectFilter) {
		return isExclusive(clazz, Predicates.alwaysTrue(), objectFilter);
	}
	
	/**
	 * Returns whether only the objects of the given classes exist in the structure
	 */
	public boolean isExclusive(Class... classes) {
		// With no classes given, every non-empty bucket fails, so the result is always false.
		// Object.class lets every bucket past the first test, leaving the choice to cFilter.
		Predicate cFilter = (Predicate<Class>) c -> { for (Class clazz : classes) if (clazz.isAssignableFrom(c)) return true; return false; };
		return isExclusive(Object.class, cFilter, Predicates.alwaysTrue());
	}
	
	/**
	 * Returns whether only the objects of the given class that pass the filter exist in the structure
	 */
	public <T> boolean isExclusive(Class<T> clazz, Predicate<Class<? extends T>> classFilter, Predicate<? super T> objectFilter) {
		// Stays false on an empty SetMetrics, so an empty structure is never exclusive.
		boolean containedClass = false;
		for (Map.Entry<Class, Set<Object>> classEntry : d_hash.entrySet()) {
			if (classEntry.getValue().isEmpty()) continue;
			Class key = classEntry.getKey();
			if (clazz.isAssignableFrom(key) && classFilter.test(key)) {
				if (!classEntry.getValue().stream().map(o -> clazz.cast(o)).allMatch(objectFilter))
					return false;
				
				containedClass = true;
				continue; //only continue in the event both checks pass
			}
			// Any non-empty bucket outside clazz or rejected by classFilter makes the result
			// false.
			return false;
		}
		
		return containedClass;
	}
	
	
	public Collection<?> flatten() {
		return theUtil.flatMap(d_hash.values(), set -> set);
	}
	
	@Override
	public SetMetrics clone() {
		try {
			SetMetrics cloned = (SetMetrics)super.clone();
			// super.clone copies fields shallowly, which would share d_hash and its buckets.
			// Re-adding gives the clone its own buckets in the same hashing mode, while the
			// element objects stay shared.
			cloned.d_hash = new Hashtable<Class, Set<Object>>();
			for (Set<Object> x : d_hash.values())
				for (Object o : x)
					cloned.add(o);
			
			return cloned;
		} catch (CloneNotSupportedException e) {}
		// Reached only on CloneNotSupportedException, which Object.clone does not throw here
		// because this class implements Cloneable.
		return null;
	}
	
	@Override
	public String toString() {
		return String.format(
				"SetMetrics[d_identityHashes=%s,d_hash=%s]",
				d_identityHashes,
				d_hash.toString()
		);
	}
	
	
	public static interface IFilter<T> {
		public boolean objectPasses(T o);
		public Class<? extends T> [] getClazzes();
		public boolean reset();
	}
	
	public static abstract class AFilter<T> implements IFilter<T> {
		private final Class<? extends T> [] d_clazzes;
		public AFilter(Class<? extends T> ... clazzes) {
			// The array is stored as passed, not copied.
			d_clazzes = clazzes;
		}
		@Override
		public Class<? extends T>[] getClazzes() {
			return d_clazzes;
		}
	};
	
	public static final class DefFilter<T> extends AFilter<T> {
		public DefFilter(Class<? extends T> ... clazzes) {
			super(clazzes);
		}
		
		@Override
		public final boolean objectPasses(T item) {
			// Accepts every object, so only the class match decides.
			return true;
		}
		
		@Override
		public boolean reset() { return false; }
	}
}
