/*
 * Last-in-first-out stack backed by a Vector that holds at most maxLen items by discarding the
 * oldest one.
 */
package melvotra.util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class BoundedStack<T> {
	// ***********************************************************
	// Private Data
	// ***********************************************************
	
	private final List<T>	d_items;
	private int				d_szMax;
	
	// ***********************************************************
	// Public Members 
	// ***********************************************************

	public BoundedStack(int maxLen) { 
		d_items = new Vector<>(); 
		d_szMax = maxLen;
	}

	public int size() { return d_items.size(); }
	public List<T> toList() { return Collections.unmodifiableList(d_items); }
	public void clear() { d_items.clear(); }
	
	/**
	 * On an empty stack the index is -1, so Vector throws here and in peek.
	 */
	public T pop() { return d_items.remove(size()-1); }
	public T peek() { return d_items.get(size()-1); }
	
	public void push(T t) {
		// When full, the bottom item goes first: with maxLen 3 holding 1, 2, 3, pushing 4 leaves
		// 2, 3, 4.
		if (size() + 1 > d_szMax) {
			d_items.remove(0);  // erase lowest
		}
		d_items.add(t);
	}
	
	public String toString() {
		return d_items.toString();
	}
}
