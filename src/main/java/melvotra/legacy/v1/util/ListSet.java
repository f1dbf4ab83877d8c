/*
 * Legacy set that keeps its elements in a list and compares them through an IHasher. Every lookup
 * scans that list linearly. On deserialization, readResolve swaps the object for the current
 * melvotra.util.ListSet, choosing its hasher from the type of the stored one.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.IdentityHasher;
import melvotra.util.JavaHasher;
import melvotra.util.PtrHasher;

/** 
 * A small set implementation, which stores elements in a list, which are searched linearly on access. 
 * Legacy serialized form; resolves to melvotra.util.ListSet when deserialized.
 */
@SuppressWarnings("unused")
public class ListSet<T> extends AbstractSet<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final IHasher<T> d_hasher;
	private final List<T> d_elements = null;
	
	@SuppressWarnings("unchecked")
	private ListSet() { d_hasher = null; }
	
	/**
	 * Sizes must match, then each element here must equal some element of the other set under
	 * d_hasher, a nested scan of size-squared cost.
	 */
	@Override public boolean equals(Object compareObj) {
		if (compareObj==this) return true;
		if (!(compareObj instanceof Set)) return false;
		Set<?> otherSet = (Set<?>) compareObj;
		if (size() != otherSet.size()) return false;
		for (T me : d_elements) {
			boolean foundMe = false;
			for (Object it : otherSet)
				if (d_hasher.equal(me, it)) { foundMe = true; break; }
			if (!foundMe) return false;
		} 
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override public int hashCode() {
		int hash = 0;
		// Summing the hashes makes the result independent of element order, matching the
		// order-free equals.
		for (T me : d_elements) hash += d_hasher.hash(me);
		return hash;
	}
	
	/**
	 * The contains check keeps the list free of duplicates, so a repeated add returns false.
	 */
	@Override public boolean add(T arg) { if (!contains(arg)) return  d_elements.add(arg); return false; }
	
	@Override public boolean remove(Object arg) {
		// Removal is by index at the first match; since add never stores duplicates, at most one
		// element can match.
		for (int i=0;i<d_elements.size();i++) {
			T element = d_elements.get(i);
			if (d_hasher.equal(element, arg)) {
				d_elements.remove(i);
				return true;
			}
		}
		return false;
	}
	
	@Override public boolean contains(Object arg) {
		for (T element : d_elements) 
			if (d_hasher.equal(element, arg)) return true; 
		return false;
	}
	
	@Override public void clear() { d_elements.clear(); }
	@Override public Object[] toArray() { return d_elements.toArray(); }
	@Override public <T2> T2[] toArray(T2[] a) { return d_elements.toArray(a); }
	@Override public Iterator<T> iterator() { return d_elements.iterator(); }
	@Override public int size() {  return d_elements.size(); }
	
	private Object readResolve() throws ObjectStreamException 
	{
		// We can't determine how the other one was constructed.  
		// For pointer hashing, we assume Pointer Hash Compare is preferred 
		// otherwise ObjectHashing is assumed
		@SuppressWarnings("unchecked") 
		IHasher<T> colHash = d_hasher instanceof PtrHasher ? (IHasher<T>)IdentityHasher.INSTANCE : (IHasher<T>)JavaHasher.INSTANCE;
		// A PtrHasher maps to IdentityHasher, and any other hasher, null included, maps to
		// JavaHasher; the elements list is passed on to the new set.
		return new melvotra.util.ListSet<>(colHash,d_elements);
	}
}
