/*
 * Static helpers that format doubles through one shared Formatter and parse text into doubles and
 * UnitDouble values. Parsing runs from parseUnitDouble, which splits the input into a number and a
 * unit. The number goes through parseDouble, which first normalises plus signs. The unit goes
 * through parseUnit, which falls back to inserting degree signs before checking the unit against
 * an optional expected unit.
 */
package melvotra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.units.UnitDouble;

public class Global {
  public static String s_engLenFormat   = "ft;in;";
  public static final int NUM_DISPLAY_SIG_DIGS = 6;
  /**
   * Built once from the default locale when the class loads, so a later change of default locale
   * does not reach these formatting methods, while parseDouble(CharSequence) reads the default on
   * every call.
   */
  public static final Formatter FORMATTER = new Formatter(Locale.getDefault());
  private static Map<Unit, String> s_unitDisplays = new HashMap<Unit, String>();

  static {
    s_unitDisplays.put(NonSI.FOOT, "'");
    s_unitDisplays.put(NonSI.INCH, "\"");
  }


  public static String formatFixedWidth(double value, int width) {
    return FORMATTER.formatFixedWidth(value, width);
  }

  /**
   * Infinite and NaN values are printed with Double.toString() and padded to the width.
   */
  public static String formatFloat(double value, int width) {
    return FORMATTER.formatFloat(value, width);
  }

  public static String formatSci(double value, int width) {
    return FORMATTER.formatSci(value, width);
  }

  /**
   * NUM_DISPLAY_SIG_DIGS reaches Formatter.format as the maximum number of fraction digits; for
   * example 2.5 gives "2.5" and 1234.5678 gives "1234.5678".
   */
  public static String format(double x) {
    return format(x, NUM_DISPLAY_SIG_DIGS);
  }

  /**
   * Print the double in significant digits format, either scientific or fixed-point.
   */
  public static String format(double x, int nSignificantDigits) {
    return FORMATTER.format(x, nSignificantDigits);
  }

  /**
   * Picks a pattern by magnitude: 0 gives "0.0", [100, 9999) keeps one decimal, [1, 100) keeps
   * two, and (0.099, 1) keeps three with no leading zero, so 0.5 gives ".500"; everything else,
   * including NaN and infinities, takes the scientific pattern with a two-digit exponent.
   */
  public static String formatGraph(double x) {
    DecimalFormat lFormat = new DecimalFormat();
    if (Math.abs(x) == 0) {
      lFormat.applyPattern("##0.0");
    } else if (Math.abs(x) < 9999 && Math.abs(x) >= 100) {
      lFormat.applyPattern("###0.0");
    } else if (Math.abs(x) < 100 && Math.abs(x) >= 1) {
      lFormat.applyPattern("#0.00");
    } else if (Math.abs(x) < 1 && Math.abs(x) > 0.099) {
      lFormat.applyPattern("#.000");
    } else {
      lFormat.applyPattern("0.0##E00");
    }
    return lFormat.format(x);
  }

  public static double parseDouble(CharSequence text) throws ParseException {
    return parseDouble(text, Locale.getDefault());
  }

  public static double parseDouble(CharSequence text, Locale locale) throws ParseException {
    NumberFormat format = NumberFormat.getInstance(locale);
    ParsePosition parsePos = new ParsePosition(0);

    // handle initial plus sign or in the exponent:
    String old = text.toString().toUpperCase();
    // A lone "+" is kept so that it fails to parse instead of becoming an empty string.
    if (old.startsWith("+") && (old.length() > 1)) {
      old = old.substring(1);
    }
    // Removes an explicit exponent sign that NumberFormat would not accept, so "1.5E+3" becomes
    // "1.5E3"; eVal > 0 requires a mantissa before the E.
    int eVal = old.indexOf("E+");
    if ((eVal > 0) && (old.length() > eVal + 1)) {
      old = old.substring(0, eVal) + "E" + old.substring(eVal + 2, old.length());
    }

    Number num = format.parse(old.toUpperCase(), parsePos);
    // NumberFormat stops at the first character it cannot use, so comparing the stop index with
    // the length rejects trailing text such as "12abc"; the error offset is where parsing stopped
    // and the message shows the caller's original text.
    if (num == null || parsePos.getIndex() != old.length()) {
      String msg = String.format(Intl.intl("Unparseable number: %s"), text);
      throw new ParseException(msg, parsePos.getIndex());
    }
    return num.doubleValue();
  }

  public static UnitDouble parseUnitDouble(CharSequence text) throws ParseException {
    return parseUnitDouble(text, null);
  }

  public static UnitDouble parseUnitDouble(CharSequence text, Unit expectedUnit)
    throws ParseException {
    return parseUnitDouble(text, expectedUnit, Locale.getDefault());
  }
  public static UnitDouble parseUnitDouble(CharSequence text, Unit expectedUnit, Locale locale) throws ParseException {
    // Splits only on spaces; empty or all-space input has no tokens and yields null.
    StringTokenizer st = new StringTokenizer(text.toString(), " ");
    int n = st.countTokens();
    switch (n) {
      case 0: {
        return null;
      }
      case 1: {
        // handle case where number and unit are combined, no space:
        String token = st.nextToken();
        ParseException ex = null;

        // sweep backward until a number parses:
        for (int i = token.length(); i >= 1; --i) {
          CharSequence numText = token.subSequence(0, i);
          double value;
          try {
            value = parseDouble(numText, locale);
          } catch (ParseException exNum) {
            if (ex == null) ex = exNum;
            continue;
          }
          CharSequence unitText = token.subSequence(i, token.length());
          if (unitText.length() == 0) {
            return new UnitDouble(value, expectedUnit != null ? expectedUnit : Unit.ONE);
          }
          Unit unit = parseUnit(unitText, expectedUnit);
          return new UnitDouble(value, unit);
        }
        // StringTokenizer returns no empty tokens, so the loop ran at least once and ex holds the
        // failure of the whole token.
        assert(ex != null);
        if (ex != null) throw ex;
        throw new ParseException("", 0);
      }
      default: {
        // only the first two tokens are used
        return parseUnitDouble(st.nextToken(), st.nextToken(), expectedUnit, locale);
      }
    }
  }

  private static UnitDouble parseUnitDouble(CharSequence numText, CharSequence unitText, Unit expectedUnit,
      Locale locale) throws ParseException {
    // First the number.
    double dblNum = parseDouble(numText, locale);

    // Then the unit:
    Unit unit = parseUnit(unitText, expectedUnit);
    return new UnitDouble(dblNum, unit);
  }

  /**
   * If the text fails as written, it is retried with degree signs added; when the retry also
   * fails, the first exception is thrown so that the message names the caller's text.
   */
  private static Unit parseUnit(CharSequence text, Unit expectedUnit) throws ParseException {
    try {
      return tryParseUnit(text, expectedUnit);
    } catch (ParseException ex) {
      CharSequence t = replaceTemp(text);
      if (t == null) throw ex;
      try {
        return tryParseUnit(t, expectedUnit);
      } catch (ParseException ex2) {
        // nothing worked, throw old exception:
        throw ex;
      }
    }
  }

  // Inserts a degree sign before F, C and R; returns null if nothing was changed.
  private static CharSequence replaceTemp(CharSequence text) {
    // The builder is created only at the first insertion and copies the untouched prefix; after
    // that every character is appended. "F" becomes "°F", while "°C" stays unchanged and returns
    // null.
    StringBuilder sb = null;
    for (int i = 0; i < text.length(); ++i) {
      char ch = text.charAt(i);
      if ((ch == 'F' || ch == 'C' || ch == 'R') && !(i != 0 && text.charAt(i - 1) == '\u00b0')) {
        if (sb == null) {
          sb = new StringBuilder();
          sb.append(text, 0, i);
        }
        sb.append('\u00b0');
        sb.append(ch);
      } else if (sb != null) {
        sb.append(ch);
      }
    }
    return sb;
  }

  private static Unit tryParseUnit(CharSequence text, Unit expectedUnit) throws ParseException {
    Unit unit;
    try {
      // A ParseException from Unit.valueOf passes through unchanged; any other Throwable becomes a
      // localized "Unrecognized unit" ParseException at offset 0.
      unit = Unit.valueOf(text);
    } catch(ParseException exUnit) {
      throw exUnit;
    } catch (Throwable exUnit) {
      String msg = String.format(Intl.intl("Unrecognized unit: %s"), text);
      throw new ParseException(msg, 0);
    }
    if (expectedUnit != null && !UnitDouble.areCompatible(unit, expectedUnit)) {
      String msg = String.format(Intl.intl("Invalid unit: \"%1$s\" is incompatible with \"%2$s\"."),
          text,
          expectedUnit.toString());
      throw new ParseException(msg, 0);
    }
    return unit;
  }

  public static String format(UnitDouble v) {
    return format(v.getValueNoUnit(), v.getUnit());
  }
  /**
   * A null unit, or one whose text is empty, yields the number alone, so format(2.5, null) gives
   * "2.5"; otherwise a single space separates the number and the unit.
   */
  public static String format(double value, Unit unit) {
    String num = Global.format(value);
    String unitStr = (unit != null) ? unit.toString() : "";
    if (unitStr.isEmpty()) return num;
    StringBuilder sb = new StringBuilder(num);
    sb.append(' ');
    sb.append(unitStr);
    return sb.toString();
  }
}
