// Stand-in for the old JScience 2 units API (org.jscience.physics.units), handing on to JScience 4.3.1's javax.measure.unit.
package org.jscience.physics.units;

public final class NonSI {
  public static final Unit FOOT = new Unit(javax.measure.unit.NonSI.FOOT);
  public static final Unit INCH = new Unit(javax.measure.unit.NonSI.INCH);

  private NonSI() {}
}
