// Stand-in for the old JScience 2 units API (org.jscience.physics.units), handing on to JScience 4.3.1's javax.measure.unit.
package org.jscience.physics.units;

public class ConversionException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ConversionException(String message) { super(message); }
}
