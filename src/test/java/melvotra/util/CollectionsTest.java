/*
 * Tests the collection utilities. These include a list-backed map compared with HashMap, identity-
 * and equality-based sets, a sorted map whose views write through, set metrics by class,
 * class-keyed lookup, repeated, flattened and composite list views, a bounded stack and instance
 * pools.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CollectionsTest {

  @Test
  public void mapsAndSets() {
    Map<String, Integer> hm = new HashMap<>();
    ListMap<String, Integer> lm = new ListMap<>();
    for (String s : new String[]{"a", "b", "c"}) { hm.put(s, s.length()); lm.put(s, s.length()); }
    // ListMap accepts a null key, and remove returns its value. The map then holds only a, b and
    // c.
    lm.put(null, 0);
    assertEquals(0, (int)lm.remove(null));
    assertEquals(hm, lm);
    // Equal contents must give equal hash codes across the two Map implementations.
    assertEquals(hm.hashCode(), lm.hashCode());

    // new String makes a1 and a2 distinct objects with equal contents.
    String a1 = new String("a"), a2 = new String("a");
    ListSet<String> ids = new ListSet<>(IdentityHasher.INSTANCE), eqs = new ListSet<>();
    for (String s : new String[]{a1, a2, a1}) { ids.add(s); eqs.add(s); }
    // Identity hashing keeps both objects, and equality keeps one. The literal "a" is a different
    // object from both, so the identity set does not contain it.
    assertEquals(2, ids.size());
    assertEquals(1, eqs.size());
    assertFalse(ids.contains("a"));
    IdentityHashSet<String> ihs = new IdentityHashSet<>(Arrays.asList(a1, a2, a1));
    assertEquals(2, ihs.size());
    assertFalse(ihs.contains("a"));
    // Adding nothing reports no change. Adding "b" changes the set even though a1 is already in
    // it.
    assertFalse(ihs.addAll(Arrays.asList()));
    assertTrue(ihs.addAll(Arrays.asList(a1, "b")));
    assertEquals(1, new ListSet<>(a1, a1).size());
    assertEquals(2, new ListSet<>(IdentityHasher.INSTANCE, Arrays.asList(a1, a2, a1)).size());

    // Both "z" literals are the same interned object, so the second is dropped. Insertion order is
    // kept.
    LinkedIdentityHashSet<String> lihs = Sets.fromArrayLIHS("z", a2, a1, "z");
    assertEquals(Arrays.asList("z", a2, a1), new ArrayList<>(lihs));
    assertTrue(lihs.remove(a2));
    assertFalse(lihs.contains(a2));

    SortedMap<String, Integer> sm = new SortedMap<>();
    sm.put("b", 2); sm.put("a", 1); sm.put("c", 3);
    assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(sm.keySet()));
    sm.remove("b");
    assertEquals(Arrays.asList(1, 3), new ArrayList<>(sm.values()));
    // Removing through keySet and setting a value through entrySet both change the map itself.
    sm.keySet().remove("a");
    sm.entrySet().iterator().next().setValue(4);
    assertFalse(sm.containsKey("a"));
    assertEquals(4, (int)sm.get("c"));
    // appendLHS adds to the end of a set built from one element, keeping order.
    assertEquals(Arrays.asList(1, 2), new ArrayList<>(Sets.appendLHS(Sets.fromArrayLHS(1), 2)));
  }

  @Test
  public void metricsAndLookup() {
    SetMetrics m = new SetMetrics(Arrays.asList(1, 2.0, "s", 3));
    // 1, 2.0 and 3 are Numbers. Only 1 and 3 are Integers.
    assertEquals(3, m.getNum(Number.class));
    assertEquals(2, m.filter(Integer.class).size());
    assertFalse(m.isExclusive(Number.class));
    assertTrue(m.remove("s"));
    // With "s" removed, every element is a Number.
    assertTrue(m.isExclusive(Number.class));
    // The predicate runs only over the Integer elements, and 3 passes it.
    assertTrue(m.containsAny(Integer.class, i -> i > 2));
    assertEquals(3, m.flatten().size());

    ClassLookup<String> cl = new ClassLookup<>();
    cl.add(Number.class, "num");
    cl.add(CharSequence.class, "text");
    // Lookup falls back to the entry for a supertype: Integer finds Number, StringBuilder finds
    // CharSequence. Object has no entry, so the result is null.
    assertEquals("num", cl.find(Integer.class));
    assertEquals("text", cl.find(StringBuilder.class));
    assertNull(cl.find(Object.class));
  }

  @Test
  public void viewsStacksPools() {
    List<Integer> base = Arrays.asList(1, 2);
    // The view repeats the base list three times in order.
    assertEquals(Arrays.asList(1, 2, 1, 2, 1, 2), new RepeatedList<>(base, 3));
    // Empty inner lists add nothing to the flattened view.
    assertEquals(Arrays.asList(1, 2, 3), new FlattenedList<>(Arrays.asList(base, Arrays.<Integer>asList(), Arrays.asList(3))));
    List<Integer> l1 = new ArrayList<>(base), l2 = new ArrayList<>(Arrays.asList(3));
    CompositeIterator<Integer> ci = new CompositeIterator<>(l1, l2);
    ci.next(); ci.next();
    // remove deletes the last returned element, 2, from the list it came from, l1.
    ci.remove();
    assertEquals(Arrays.asList(1), l1);

    BoundedStack<Integer> st = new BoundedStack<>(2);
    // With capacity 2, pushing 3 drops the oldest element, 1.
    st.push(1); st.push(2); st.push(3);
    assertEquals(Arrays.asList(2, 3), st.toList());
    assertEquals(3, (int)st.pop());
    assertEquals(2, (int)st.peek());

    HashPool<String> pool = new HashPool<>();
    String s1 = new String("p");
    assertSame(s1, pool.getExisting(s1));
    // The pool returns the first stored instance for any equal value. ColorPool does the same for
    // colors.
    assertSame(s1, pool.getExisting(new String("p")));
    Color c = ColorPool.get(new Color(1, 2, 3));
    assertSame(c, ColorPool.get(new Color(1, 2, 3)));
  }
}
