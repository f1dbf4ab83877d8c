/*
 * Map that keeps every entry in both a HashMap and a TreeMap. Lookups go to the hash map, while
 * iteration, size and the inherited keySet and values views go through the tree map's sorted entry
 * set. Each mutator writes both maps so they hold the same keys.
 */
package melvotra.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SortedMap<K, V> extends AbstractMap<K, V> {
	
	private HashMap<K, V> d_hashMap;
	private TreeMap<K, V> d_treeMap;

	public SortedMap() {
		d_hashMap = new HashMap<K, V>();
		d_treeMap = new TreeMap<K, V>();
	}

	public SortedMap(Comparator<? super K> comparator) {
		d_hashMap = new HashMap<K, V>();
		d_treeMap = new TreeMap<K, V>(comparator);
		
	}
	
	public SortedMap(Map<? extends K, ? extends V> map) {
		d_hashMap = new HashMap<K, V>(map);
		d_treeMap = new TreeMap<K, V>(map);
	}

	// Sorted view whose removals and setValue reach both maps.
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				// Wrapping the tree iterator lets remove and setValue reach the hash map too,
				// keeping the two maps in step.
				Iterator<Map.Entry<K, V>> it = d_treeMap.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private K d_lastKey;

					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Map.Entry<K, V> next() {
						Map.Entry<K, V> e = it.next();
						// Saved so remove can delete the same key from the hash map after the tree
						// iterator drops it.
						d_lastKey = e.getKey();
						return new SimpleEntry<K, V>(e) {
							@Override
							public V setValue(V value) {
								d_hashMap.put(getKey(), value);
								e.setValue(value);
								// Updates the copied entry as well and returns its previous value.
								return super.setValue(value);
							}
						};
					}

					@Override
					public void remove() {
						it.remove();
						d_hashMap.remove(d_lastKey);
					}
				};
			}

			@Override
			public int size() {
				return d_treeMap.size();
			}
		};
	}
	
	@Override
	public V get(Object key) {
		return d_hashMap.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return d_hashMap.containsKey(key);
	}
	
	@Override
	public V put(K key, V value) {
		// The tree is written first, so a key it rejects, such as one not comparable under its
		// ordering, throws before the hash map changes.
		d_treeMap.put(key, value);
		return d_hashMap.put(key, value);
	}
	
	@Override
	public V remove(Object key) {
		d_treeMap.remove(key);
		return d_hashMap.remove(key);
	}

	@Override
	public Set<K> keySet() {
		return super.keySet();
	}

	@Override
	public Collection<V> values() {
		return super.values();
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		d_treeMap.putAll(map);
		d_hashMap.putAll(map);
	}

	@Override
	public void clear() {
		d_treeMap.clear();
		d_hashMap.clear();
	}



}
