// Stand-in for the old JScience 2 units API (org.jscience.physics.units), handing on to JScience 4.3.1's javax.measure.unit.
package org.jscience.physics.units;

import javax.measure.converter.UnitConverter;

public final class Converter {
  private final UnitConverter d_conv;

  Converter(UnitConverter conv) { d_conv = conv; }

  public double convert(double x) throws ConversionException { return d_conv.convert(x); }
}
