/*
 * Tests UnitDouble parsing, conversion and arithmetic through Global's parse and format helpers.
 * It covers comparison and min across units, a format-then-parse round trip, reading "F" as
 * Fahrenheit when a temperature unit is expected, and the units of products and square roots. The
 * second test checks the parse and conversion errors and their messages.
 */
package melvotra.units;

import static org.junit.Assert.*;

import java.text.ParseException;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Unit;
import org.junit.Test;

import melvotra.util.Global;

public class UnitDoubleTest {

  @Test
  public void parsesConvertsAddsComparesAndFormats() throws Exception {
    Unit m = Unit.valueOf("m");
    UnitDouble ft12 = Global.parseUnitDouble("12 ft");
    UnitDouble m35 = Global.parseUnitDouble("3.5m");
    // 12 ft × 0.3048 m/ft = 3.6576 m.
    assertEquals(3.6576, ft12.get(m), 1e-12);
    assertEquals(3.5, m35.get(m), 0);
    // 3.6576 m + 3.5 m = 7.1576 m, and 7.1576 / 0.3048 gives about 23.48294 ft.
    assertEquals(23.48294, ft12.add(m35).get(Unit.valueOf("ft")), 1e-5);
    assertTrue(ft12.compareTo(m35) > 0);
    // 12 ft (3.6576 m) exceeds 3.5 m, so min returns the metre value.
    assertEquals(m35, UnitDouble.min(ft12, m35));
    assertEquals("12.0 ft", Global.format(ft12));
    assertEquals(ft12, Global.parseUnitDouble(Global.format(ft12)));

    // "F" alone is the farad; against a temperature it is read as degrees Fahrenheit.
    UnitDouble f70 = Global.parseUnitDouble("70 F", Unit.valueOf("°C"));
    // (70 − 32) × 5/9 = 21.111 °C.
    assertEquals(21.1111, f70.get(Unit.valueOf("°C")), 1e-4);
    // Parsing against kelvin still reads "F" as Fahrenheit, so the result equals the
    // Celsius-parsed value.
    assertEquals(f70, Global.parseUnitDouble("70F", Unit.valueOf("K")));
    assertEquals(Unit.valueOf("m²"), ft12.multiply(m35).convert(Unit.valueOf("m²")).getUnit());
    // ft × ft gives square feet, and sqrt takes the unit back to feet.
    assertEquals(Unit.valueOf("ft"), ft12.multiply(ft12).sqrt().getUnit());
  }

  @Test
  public void incompatibleUnitsGiveErrors() throws Exception {
    UnitDouble ft = Global.parseUnitDouble("12 ft");
    try {
      // Passing an expected unit makes a mismatched length unit fail at parse time rather than
      // later.
      Global.parseUnitDouble("5 s", Unit.valueOf("m"));
      fail();
    } catch (ParseException ex) {
      assertEquals("Invalid unit: \"s\" is incompatible with \"m\".", ex.getMessage());
    }
    try {
      ft.add(Global.parseUnitDouble("5 s"));
      fail();
    } catch (ConversionException ex) {
      assertEquals("Cannot convert from ft to s.", ex.getMessage());
    }
    try {
      // An unknown unit name is a parse error, not a conversion error.
      Global.parseUnitDouble("5 furlongs");
      fail();
    } catch (ParseException ex) {
    }
  }
}
