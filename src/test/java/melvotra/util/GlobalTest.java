/*
 * Checks number formatting and locale-aware parsing through Global and Formatter. The cases
 * include exponent notation, negative zero and locale decimal separators, plus the exception
 * thrown for trailing text.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

public class GlobalTest {

  @Test
  public void formatsAndParsesNumbers() throws ParseException {
    assertEquals("1234.5", Global.format(1234.5));
    assertEquals("1.23E-4", Global.format(0.000123));
    // The sign of negative zero is dropped.
    assertEquals("0.0", Global.format(-0.0));
    assertEquals("0,5", new Formatter(Locale.GERMANY).format(0.5, 3));
    // The last argument works as a width of 6 characters: 3.14159265 is rounded to fit it, and
    // 12345 gets one leading space.
    assertEquals("3.1416", Global.formatFloat(3.14159265, 6));
    assertEquals(" 12345", new Formatter(Locale.US).formatFloat(12345, 6));
    assertEquals("1500.0", Global.formatGraph(1500));

    assertEquals(1500, Global.parseDouble("+1.5e+3", Locale.US), 0);
    assertEquals(2.5, Global.parseDouble("2,5", Locale.GERMANY), 0);
    try {
      Global.parseDouble("12abc", Locale.US);
      fail();
    } catch (ParseException ex) {
      assertEquals("Unparseable number: 12abc", ex.getMessage());
    }
  }
}
