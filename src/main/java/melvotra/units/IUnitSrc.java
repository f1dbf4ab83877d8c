/*
 * Supplies a unit that observers can watch for changes.
 */
package melvotra.units;

import org.jscience.physics.units.Unit;

import melvotra.util.IObservable;

public interface IUnitSrc extends IObservable {
  public Unit getUnit();
}
