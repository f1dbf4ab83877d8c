package melvotra.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Formats doubles into fixed-width fields or significant-digit strings using the locale's
 * separators. format() changes settings on the shared DecimalFormat instances on each call, so one
 * instance must not be used from several threads at once.
 */
public class Formatter {
   private final Locale d_locale;
   private final DecimalFormatSymbols d_symbols;
   private final ArrayList<DecimalFormat> d_decFormats;
   private final NumberFormat d_floatFormat;
   private final NumberFormat d_sciFormat;

   /**
    * Holds exact powers 10^0 through 10^14; pow10 falls back to Math.pow outside that range.
    */
   private static final double[] POW10;

   static {
     POW10 = new double[15];
      for (int i = 0; i < POW10.length; ++i) {
         POW10[i] = Math.pow(10, i);
      }
  }

   public Formatter(Locale loc) {
     d_locale = loc;
     d_symbols = DecimalFormatSymbols.getInstance(d_locale);
     d_decFormats = new ArrayList<DecimalFormat>();
     d_floatFormat = new DecimalFormat("0.0", d_symbols);
     // HALF_UP rounds ties away from zero instead of DecimalFormat's default HALF_EVEN.
     d_floatFormat.setRoundingMode(RoundingMode.HALF_UP);
     d_sciFormat = new DecimalFormat("0.0E0", d_symbols);
     d_sciFormat.setRoundingMode(RoundingMode.HALF_UP);
  }

  protected DecimalFormatSymbols getFormatSymbols() {
    return d_symbols;
  }

  /**
   *  Get the scientific notation exponent, i.e. floor(log10(|value|)).
   *    EG -- returns 4 for 9.9999e4, 5 for 1.0000e5.
   *  Returns 0 for a zero value.
   */
  private static int getSciExp(double value) {
    if (value == 0d) return 0;
    double log10 = value < 0 ? Math.log10(-value) : Math.log10(value);

    // The cast truncates toward zero, so step down for negative fractional logs.
    // EG -- 3.0003e4 exponent will be 4.
    int exp = (int)log10;
    if (log10 < exp) --exp;
    return exp;
  }

  /**
   * Gives the same exponent as getSciExp, but between 1e-6 and 1e6 it counts multiplications or
   * divisions by 10 instead of taking a log. EG -- 0.05 is multiplied twice to reach 5 and gives
   * -2.
   */
  private static int getSciExp2(double value) {
    if (value == 0d) return 0;
    // ranges from 1e-6 to 1e6 are counted arithmetically, exclusive on 1e6
    if (0d < value && value < 1e6d) {
      if (value < 1d) {
        if (value < 1e-6d) return (int) Math.floor(Math.log10(value));
        // Arithmetic approximation of negative log:
        int exp = 0;
        while (value < 1d) {
          value *= 10d;
          ++exp;
        }
        return -exp;
      }
      // Arithmetic approximation of log:
      int exp = 0;
      while (value >= 10d) {
        value /= 10d;
        ++exp;
      }
      return exp;
    }
    if (0d > value && value > -1e6d) {
      if (value > -1d) {
        if (value > -1e-6d) return (int) Math.floor(Math.log10(-value));
        // Arithmetic approximation of negative log:
        int exp = 0;
        while (value > -1d) {
          value *= 10d;
          ++exp;
        }
        return -exp;
      }
      // Arithmetic approximation of log:
      int exp = 0;
      while (value <= -10d) {
        value /= 10d;
        ++exp;
      }
      return exp;
    }
    // At 1e6 and beyond, and at 1e-6 and below, the exponent comes from floor(log10).
    return (int) Math.floor(Math.log10(value < 0 ? -value : value));
  }

  private static double pow10(int p) {
    return (0 <= p && p < POW10.length) ? POW10[p] : Math.pow(10,p);
  }

  /**
   * Counts the characters in the integer part, including a minus sign. EG -- -123.4: log10 is
   * 2.09, so 3 digits plus the sign gives 4. For zero or values below 1, Math.max gives 1.
   */
  private static int chars(double valueX) {
    // Math.max() ensures at least one digit is counted.
    int n = Math.max(((int)Math.log10(Math.abs(valueX)))+1, 1);
    return (valueX < 0) ? n+1 : n;
  }

  public String formatFixedWidth(double value, int width) {
    return (isFloatPreferred(value, width)) ? formatFloat(value, width) : formatSci(value, width);
  }

  private static boolean isFloatPreferred(double value, int width) {
    int c1 = getSigDigitsFloat(value, width);
    int c2 = getSigDigitsSci(value, width);
    // check for zero value, which has a special sci exp value..
    if (value != 0d) {
      if (0.0001d < value && value < 100000d) {
        // float format is preferred when it shows at least as many digits.
        return c1 >= c2;
      }
      // float format is preferred only when it shows more digits.
      return c1 > c2;
    }
    // Zero always uses fixed-point.
    return true;
  }

  /**
   * @return the number of significant digits when using fixed-point notation,
   * or 0 if the value does not fit the fixed-width field.
   */
  private static int getSigDigitsFloat(double value, int width) {
    // scW is the width left for digits after the decimal separator and any sign. EG -- 123.456 at
    // width 8: scW 7, scE 2, scI -4, so the result is 6, one less than the 7 digits in "123.4560".
    int scW = (value < 0) ? width-2 : width-1;
    int scMax = scW-2;
    int scMin = -scW+1;
    int scE = getSciExp(value);
    if (scMin > scE) return 0;
    if (scMax < scE) return 0;
    int scI = Math.max(scMin, scE-(scW-1));
    // If rounding carries into a new leading digit (9.96 becomes 10.0), the exponent grows and may
    // no longer fit.
    if (expandsWhenRounded(value, scW-Math.max(0,scE+1))) {
      ++scE;
      if (scMax < scE) return 0;
    }
    return scE - scI;
  }

  /**
   * Gives the number of characters available for digits after accounting for exponents or negative signs (if any).
   * Value is returned as usual, but will be negative depending on the number of non-sf characters needed to print it.
   */
  private static int getSigDigitsSci(double value, int width) {
    int ex = getSciExp(value);
    // pos counts the leading digit, the 'E', the exponent digits and the sign. EG -- 12345.0 at
    // width 8 gives 4 decimals: "1.2345E4".
    int pos = 2 + chars(ex);
    if (value < 0) ++pos;
    return width - pos - 1;
  }

  /**
   * True when rounding to sfd decimals raises the exponent. EG -- 9.96 with sfd 1: round(99.6) is
   * 100, and 10.0 has exponent 1 instead of 0.
   */
  private static boolean expandsWhenRounded(double value, int sfd) {
    double pw10 = pow10(sfd);
    long sfLong = Math.round(value*pw10);
    return getSciExp(value) < getSciExp(sfLong/pw10);
  }

  /**
   * Infinite and NaN values are printed with Double.toString() and padded to the width.
   */
  public String formatFloat(double value, int width) {
    if (Double.isInfinite(value) || Double.isNaN(value)) return pad(Double.toString(value), width);
    // flip -0.000 to +0.000
    if (value == -0) value = 0;
    // first approximation:
    int charsF = chars(value);
    // Decimals equal the width minus the integer characters and the separator. EG -- 3.14159 at
    // width 6 gives 4 decimals: "3.1416".
    int nChars = Math.max(0, width-charsF-1);
    // reduce decimals by one if it expands after rounding.
    if (expandsWhenRounded(value, nChars)) {
      ++charsF;
      --nChars;
    }
   // No room for decimals: display the rounded whole number.
   if (nChars < 1) return String.format(d_locale, "%" + Math.max(1, width) + ".0f", value);
   // Padding comes first, so turning trailing zeros into spaces keeps the total width.
   return convertTrailingZerosToLeadingSpaces(pad(getFloatFormat(nChars).format(value), width));
  }

  /**
   * Right-aligns s within the width. Longer strings are cut to their first width characters, so
   * digits can be lost from the end.
   */
  private String pad(String s, int width) {
    try {
      if (width <= s.length()) return s.substring(0, width);
      int nSp = width - s.length();
      char[] sa = new char[width];
      for (int i = 0; i < nSp; i++) sa[i] = ' ';
      for (int i = nSp; i < width; i++) sa[i] = s.charAt(i - nSp);
      return new String(sa);
    } catch (Exception exc) {
      exc.printStackTrace();
      System.err.println("Error on: " + String.format("pad(%s, %d)", s, width));
      String fmt = "%" + width + "s";
      return String.format(d_locale, fmt, s);
    }
  }

  /**
   * Builds one pattern per decimal count on first use and caches it, growing the list with nulls
   * up to index nChars. nChars must not be negative.
   */
  private DecimalFormat getFloatFormat(int nChars) {
    if (nChars >= d_decFormats.size()) {
      for (int i = d_decFormats.size(); i <= nChars; ++i) d_decFormats.add(null);
    }
    DecimalFormat format = d_decFormats.get(nChars);
    if (format == null) {
      // pattern "0." followed by nChars zeros
      char[] fs = new char[nChars+2];
      fs[0] = '0';
      fs[1] = '.';
      for (int i = 2; i < nChars+2; ++i) fs[i] = '0';
      String formatString = new String(fs);
      format = new DecimalFormat(formatString, getFormatSymbols());
      d_decFormats.set(nChars, format);
    }
    return format;
  }

  /**
   * EG -- "1.2500" becomes "  1.25" and "1.0000" becomes "   1.0". The length is unchanged, and
   * the locale's separator is used.
   */
  private String convertTrailingZerosToLeadingSpaces(String formattedFloat) {
    // Replace trailing 0's with leading spaces.
    // At least one digit after the decimal separator is kept.
    int i = formattedFloat.indexOf(getFormatSymbols().getDecimalSeparator());
    if (i != -1) {
      int len = formattedFloat.length();
      StringBuilder numberStr = new StringBuilder(len);
      for (int j = len-1; (i+1<j) && (formattedFloat.charAt(j) == '0'); --j) {
        numberStr.append(" ");
      }
      i = len - numberStr.length();
      for (int j = 0; j < i; ++j) numberStr.append(formattedFloat.charAt(j));
      return numberStr.toString();
    }
    return formattedFloat;
  }

  /**
   * Infinite and NaN values are printed with Double.toString() and padded to the width.
   * @param value the number to format.
   * @param width the field width used to choose the number of decimals.
   * @return the value in scientific notation.
   */
  public String formatSci(double value, int width) {
    if (Double.isInfinite(value) || Double.isNaN(value)) return pad(Double.toString(value), width);
    if (value == -0) value = 0;
    int ez = getSciExp(value);
    int charsE = 2 + chars(ez);
    // if negative sign is printed, additional char for the sign
    if (value < 0) ++charsE;
    // Before rounding, the mantissa's magnitude is in [1, 10).
    double mantissa = value / pow10(ez);
    int nDec = width - charsE - 1;
    // Rounding can carry the mantissa to 10, so the exponent and its width are recomputed. EG --
    // 9.99E9 becomes 1.0E10, and the exponent gains a digit.
    if (expandsWhenRounded(mantissa, nDec)) {
      ez += 1;
      charsE = 2 + chars(ez);
      if (value < 0) ++charsE;
      mantissa = value / pow10(ez);
      nDec = width - charsE - 1;
    }
    // pow10(ez) underflows to 0 for exponents near -324, which makes the mantissa infinite.
    if (Double.isInfinite(mantissa) || Double.isNaN(mantissa)) return pad(Double.toString(mantissa), width);

    String s1 = getFloatFormat(nDec).format(mantissa);
    s1 = convertTrailingZerosToLeadingSpaces(s1);
    return s1 + "E" + ez;
  }

  /**
   * Print the double in significant digits format, either scientific or fixed-point.
   */
  public String format(double x, int nSignificantDigits) {
    String ret = "";

    if (Double.isNaN(x) || Double.isInfinite(x)) return Double.toString(x);

    // Fixed-point is used for exponents -2 through 3; all other exponents use scientific notation.
    int highScioEx = 3;
    int lowScioEx = -3;

    int exp = getSciExp2(x);

    if (lowScioEx < exp && exp <= highScioEx) {
      // Fixed-length decimal:
      d_floatFormat.setMaximumFractionDigits(nSignificantDigits);
      ret = d_floatFormat.format(x);
    } else {
      // scientific:
      d_sciFormat.setMaximumFractionDigits(nSignificantDigits);
      ret = d_sciFormat.format(x);
    }
    // Small negatives that round to zero print with a sign. EG -- -0.01 with 1 digit gives "-0.0".
    return negativeZeroCorrection(ret);
  }
  /**
   * Matches only the one-decimal forms with a '.' or ',' separator.
   */
  public String negativeZeroCorrection(String value) {
    if (value.equals("-0.0")) return "0.0";
    if (value.equals("-0,0")) return "0,0";
    return value;
  }

  /**
   * Values outside [0.001, 10000), other than zero, use scientific notation. Otherwise it uses the
   * smallest width below 14 that holds enough digits, then the locale's default NumberFormat.
   */
  public String formatOld(double x, int nSignificantDigits) {
    if (Double.isNaN(x) || Double.isInfinite(x)) return Double.toString(x);

    double absX = Math.abs(x);
    if (x != 0 && !((absX >= 0.001) && (absX < 10000))) {
      return tryFormatSciNew(x, nSignificantDigits);
    }

    // Both string length and the width are increased by the negative sign:
    int width = nSignificantDigits + 1;
    if (x < 0) ++width;
    // raise width until enough significant digits fit.
    for (int i = width; i < 14; ++i) {
      if (getSigDigitsFloat(x, i) + 1 >= nSignificantDigits) {
        return formatFloat(x, i).trim();
      }
    }
    return NumberFormat.getInstance(d_locale).format(x);
  }

  /**
   * The added width covers the sign, separator, 'E' and exponent digits, leaving
   * nSignificantDigits-1 decimals. EG -- -12345 with 3 gives width 7 and "-1.23E4".
   */
  public String tryFormatSciNew(double x, int nSignificantDigits) {
    int width = 0;
    if (x < 0) ++width;
    // dot
    ++width;
    // exponent
    ++width;
    width += chars(getSciExp(x));
    return formatSci(x, nSignificantDigits+width).trim();
  }

  /**
   * Returns null when no width below 14 fits.
   */
  public String tryFormatSciOld(double x, int nSignificantDigits) {
    for (int i = nSignificantDigits; i < 14; ++i) {
      if (getSigDigitsSci(x, i) + 1 >= nSignificantDigits) return formatSci(x, i).trim();
    }
    return null;
  }

  /**
   * Prints special and boundary values in English and German locales to compare separators.
   */
  public static void main(String[] args) {
    // Check my formatter..
    Formatter lFormat = new Formatter(Locale.ENGLISH);
    System.out.println(lFormat.format(Double.NaN, 5));
    System.out.println(lFormat.format(Double.NEGATIVE_INFINITY, 5));
    System.out.println(lFormat.format(Double.POSITIVE_INFINITY, 5));
    System.out.println(lFormat.format(-Double.MAX_VALUE, 5));
    System.out.println(lFormat.format(Double.MAX_VALUE, 5));
    System.out.println(lFormat.format(-Double.MIN_VALUE, 5));
    System.out.println(lFormat.format(Double.MIN_VALUE, 5));
    System.out.println(lFormat.format(0.0001d, 5));
    System.out.println(lFormat.format(-0.0001d, 5));
    System.out.println(lFormat.format(0.01d, 5));
    System.out.println(lFormat.format(-0.01d, 5));
    System.out.println(lFormat.format(0.01d, 1));
    System.out.println(lFormat.format(-0.01d, 1));

    System.out.println();
    lFormat = new Formatter(Locale.GERMANY);
    System.out.println(lFormat.format(Double.NaN, 5));
    System.out.println(lFormat.format(Double.NEGATIVE_INFINITY, 5));
    System.out.println(lFormat.format(Double.POSITIVE_INFINITY, 5));
    System.out.println(lFormat.format(-Double.MAX_VALUE, 5));
    System.out.println(lFormat.format(Double.MAX_VALUE, 5));
    System.out.println(lFormat.format(-Double.MIN_VALUE, 5));
    System.out.println(lFormat.format(Double.MIN_VALUE, 5));
    System.out.println(lFormat.format(0.0001d, 5));
    System.out.println(lFormat.format(-0.0001d, 5));
    System.out.println(lFormat.format(0.01d, 5));
    System.out.println(lFormat.format(-0.01d, 5));
    System.out.println(lFormat.format(0.01d, 1));
    System.out.println(lFormat.format(-0.01d, 1));
  }
}
