// Stand-in for the old JScience 2 units API (org.jscience.physics.units), handing on to JScience 4.3.1's javax.measure.unit.
package org.jscience.physics.units;

import java.io.Serializable;
import java.text.ParseException;

public final class Unit implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final Unit ONE = new Unit(javax.measure.unit.Unit.ONE);

  private final String d_text;
  private final transient javax.measure.unit.Unit<?> d_unit;

  Unit(javax.measure.unit.Unit<?> unit) {
    d_unit = unit;
    d_text = unit.toString();
  }

  public static Unit valueOf(CharSequence text) throws ParseException {
    String s = text.toString();
    if (s.startsWith("1/")) s = s.substring(1); // JScience 4 writes inverse units as "1/s" but reads only "/s"
    try {
      return new Unit(javax.measure.unit.Unit.valueOf(s));
    } catch (IllegalArgumentException ex) {
      if (ex.getCause() instanceof ParseException) throw (ParseException)ex.getCause();
      throw new ParseException(ex.getMessage(), 0);
    }
  }

  public Converter getConverterTo(Unit unit) throws ConversionException {
    try {
      return new Converter(d_unit.getConverterTo(unit.d_unit));
    } catch (javax.measure.converter.ConversionException ex) {
      throw new ConversionException(ex.getMessage());
    }
  }

  public Unit getSystemUnit() { return new Unit(d_unit.getStandardUnit()); }
  public boolean isCompatible(Unit unit) { return d_unit.isCompatible(unit.d_unit); }
  public Unit multiply(Unit unit) { return new Unit(d_unit.times(unit.d_unit)); }
  public Unit divide(Unit unit) { return new Unit(d_unit.divide(unit.d_unit)); }
  public Unit root(int n) { return new Unit(d_unit.root(n)); }
  public Unit pow(int n) { return new Unit(d_unit.pow(n)); }

  @Override public boolean equals(Object o) { return o instanceof Unit && d_unit.equals(((Unit)o).d_unit); }
  @Override public int hashCode() { return d_unit.hashCode(); }
  @Override public String toString() { return d_text; }

  private Object readResolve() throws ParseException {
    return valueOf(d_text);
  }
}
