/*
 * Tests the property containers. PropertySet stores values under a Prop's key and falls back to
 * the Prop's default when a value is unset. It can merge and compare values over a list of props.
 * TeciProps keeps typed values as text and parses them back on read.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet.Prop;

public class PropertySetTest {
  static final Prop<Integer> A = new Prop<>("a", 1);
  /**
   * The arguments come in the reverse order from A: 2 is the key and "x" is the default, as the
   * setIfNotDefault checks show.
   */
  static final Prop<String> B = new Prop<>(2, "x");
  static final List<Prop<?>> ALL = Arrays.asList(A, B);

  @Test
  public void getSetRemoveMergeCompare() {
    PropertySet ps = new PropertySet();
    assertEquals(1, (int)ps.get(A));
    ps.set(A, 5);
    assertEquals(5, (int)ps.get(new Prop<>("a", 0)));  // keyed by prop.key
    ps.setIfNotDefault(B, "x");
    assertFalse(ps.isDefined(B));
    ps.setIfNotDefault(B, "y");
    // Both a and B are now stored, since "y" differs from the default.
    assertEquals(2, ps.size());

    PropertySet other = new LWPropertySet();
    other.set(B, "z");
    assertFalse(other.compare(ps, ALL));
    // A and B are copied from ps, and B's "z" is overwritten with "y".
    other.merge(ps, A, B);
    assertTrue(other.compare(ps, ALL));
    assertEquals(ps.hash(ALL), other.hash(ALL));

    ps.remove(A);
    assertEquals(1, (int)ps.get(A));
    // A is unset in ps, so the merge removes it from other and does not copy the default.
    other.merge(ps, ALL);
    assertFalse(other.isDefined(A));
  }

  @Test
  public void teciPropsRoundTripText() throws Exception {
    TeciProps p = new TeciProps();
    TypedProp<Integer> n = new TypedProp<>("n", 3);
    TypedProp<Boolean> f = new TypedProp<>("f", Boolean.class);
    assertEquals(3, p.getInt(n));
    p.set(n, 7);
    p.set(f, true);
    assertEquals("7", p.getProperty("n"));
    assertEquals(7, p.getInt(n));
    assertTrue(p.getBoolean(f));
    assertEquals(2.5, p.getDouble("d", 2.5), 0);
    p.setProperty("n", "seven");
    assertEquals(3, p.getInt(n));  // unparseable text gives the default
    p.set(n, null);
    // Setting null removes the stored text.
    assertNull(p.getProperty("n"));

    UnitDouble ud = Global.parseUnitDouble("12 ft", null, Locale.US);
    TypedProp<UnitDouble> u = new TypedProp<>("u", ud);
    p.set(u, ud);
    assertEquals(ud, p.getUnitDouble(new TypedProp<>("u", UnitDouble.class)));
  }
}
