/*
 * Tests value ranges for doubles, ints and unit-carrying doubles: membership checks, clamping to
 * the nearest allowed value and the wording of range descriptions and errors.
 */
package melvotra.units;

import static org.junit.Assert.*;

import org.jscience.physics.units.Unit;
import org.junit.Test;

import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

public class ValueRangeTest {

  @Test
  public void rangesCheckClampAndDescribe() throws Exception {
    DoubleVR d = DoubleVR.between(0, 1, true, false);
    assertTrue(d.checkValue(0.0));
    assertFalse(d.checkValue(1.0));
    assertEquals(0.0, d.clampValue(-1.0), 0);
    // The upper bound 1 is excluded, so clamping 2.0 lands just inside it, at 1 − 1e-6.
    assertEquals(1 - 1e-6, d.clampValue(2.0), 1e-12);
    assertEquals("The value must lie in the range: 0.0 <= x < 1.0", d.describeRange());

    IntVR i = IntVR.above(3, false);
    assertFalse(i.checkValue(3));
    // For ints, the exclusive bound 3 clamps up to the next whole value, 4.
    assertEquals(Integer.valueOf(4), i.clampValue(1));
    assertEquals("The value must lie in the range: x > 3", i.toString());
    assertEquals("Any value is allowed.", IntVR.unbounded().describeRange());

    Unit ft = Unit.valueOf("ft");
    Unit m = Unit.valueOf("m");
    UnitDoubleVR u = UnitDoubleVR.between(0, 10, ft, true, true);
    // 3 m is about 9.84 ft, inside 0 to 10 ft. 4 m is about 13.12 ft, outside.
    assertTrue(u.checkValue(new UnitDouble(3, m)));
    assertFalse(u.checkValue(new UnitDouble(4, m)));
    // 5 m is clamped to the upper bound, expressed in the range's own unit, feet.
    assertEquals(new UnitDouble(10, ft), u.clampValue(new UnitDouble(5, m)));
    // The error text is the name, then "must be", then the full range description.
    assertEquals("Length must be The value must lie in the range: 0.0 ft <= x <= 10.0 ft", u.describeError("Length"));
    // Exclusive unit bounds clamp 0.01 inside the bound in the range's unit: below −2 gives −2.01
    // and above 0 gives 0.01.
    assertEquals(-2.01, UnitDoubleVR.below(-2, ft, false).clampValue(new UnitDouble(0, ft)).get(ft), 1e-12);
    assertEquals(0.01, UnitDoubleVR.above(0, m, false).clampValue(new UnitDouble(-1, m)).get(m), 1e-12);
  }
}
