/*
 * Checks that Filters.accept and Filters.reject, built on explicit value sets, combine by set
 * algebra. Combining them gives an equal set filter, the shared acceptAll or rejectAll instance
 * when nothing or everything is excluded, or the same filter when nothing changes. Mixing in a
 * lambda still tests correctly.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.util.function.Predicate;

import org.junit.Test;

public class FiltersTest {

  @Test
  public void combinesAndSimplifies() {
    Predicate<Integer> in123 = Filters.accept(1, 2, 3);
    assertTrue(in123.test(2));
    assertFalse(in123.test(4));
    // The accepted sets intersect: {1,2,3} and {2,3,4} give {2,3}.
    assertEquals(Filters.accept(2, 3), in123.and(Filters.accept(2, 3, 4)));
    assertEquals(Filters.reject(1, 2, 3), in123.negate());

    // No value equals both a and b, so nothing is rejected.
    assertSame(Filters.acceptAll(), Filters.reject("a").or(Filters.reject("b")));
    assertSame(Filters.rejectAll(), Filters.accept("a").and(Filters.reject("a")));
    assertTrue(Predicates.alwaysTrue(Filters.acceptAll(String.class)));

    Predicate<Integer> not12 = Filters.reject(1, 2);
    assertSame(not12, not12.and(Filters.reject(1)));         // already excluded
    // With and, the reject lists unite: {1,2} plus {3}. With or, only the common value 1 stays
    // rejected.
    assertEquals(Filters.reject(1, 2, 3), not12.and(Filters.reject(3)));
    assertEquals(Filters.reject(1), not12.or(Filters.reject(1)));

    Predicate<Integer> even = i -> i % 2 == 0;
    Predicate<Integer> mixed = Filters.accept(1, 2, 3).and(even);
    assertTrue(mixed.test(2));
    assertFalse(mixed.test(3));
    assertTrue(Filters.accept(1).or(even).test(4));
    // 3 is not 2, so reject(2).or(even) accepts it, and the negation rejects it.
    assertFalse(Filters.reject(2).or(even).negate().test(3));
  }
}
