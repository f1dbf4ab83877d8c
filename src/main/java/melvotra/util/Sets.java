/*
 * Static helpers that build hash-based sets from varargs, sized up front so filling them avoids
 * growth, and that copy an existing set with extra elements added; each fromArray method sizes a
 * set and hands it to fillSet.
 */
package melvotra.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Sets {

	public static final <T> HashSet<T> fromArrayHS(T ... objs) {
		// The capacity length/0.75 + 1 keeps the element count under the default 0.75 load
		// threshold, e.g. 6 elements give 8 + 1 = 9.
		HashSet<T> set = new HashSet<T>((int) (objs.length / .75) + 1);
		return fillSet(set, objs);
	}

	
	public static final <T> LinkedHashSet<T> fromArrayLHS(T ... objs) {
		LinkedHashSet<T> set = new LinkedHashSet<T>((int) (objs.length / .75) + 1);
		return fillSet(set, objs);
	}
	
	public static final <T> IdentityHashSet<T> fromArrayIHS(T ... objs) {
		IdentityHashSet<T> set = new IdentityHashSet<T>((int) (objs.length / .75) + 1);
		return fillSet(set, objs);
	}
	
	public static final <T> LinkedIdentityHashSet<T> fromArrayLIHS(T ... objs) {
		LinkedIdentityHashSet<T> set = new LinkedIdentityHashSet<T>((int) (objs.length / .75) + 1);
		return fillSet(set, objs);
	}
	
	
	public static final <SetType extends Set<ObjType>, ObjType> SetType fillSet(SetType set, ObjType ... objs) {
		for (ObjType o : objs)
			set.add(o);
		return set;
	}
	
	
	public static final <T> Set<T> appendHS(Set<? extends T> set, T ... objs) {
		// Copies into a new set, so the argument set is left unchanged; duplicates among objs
		// collapse into one element.
		Set<T> appended = new HashSet<T>(set);
		for (T o : objs)
			appended.add(o);
		return appended;
	}
	
	public static final <T> Set<T> appendLHS(Set<? extends T> set, T ... objs) {
		Set<T> appended = new LinkedHashSet<T>(set);
		for (T o : objs)
			appended.add(o);
		return appended;
	}
	
}
