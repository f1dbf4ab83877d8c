package melvotra.units;

import org.jscience.physics.units.Unit;

import melvotra.util.IObserver;

/**
 * Constant unit for when units should not change - observer won't notify about anything.
 */
public class ConstantUnitSrc implements IUnitSrc {

  /**
   * Fixed for the life of this source.
   */
  public final Unit unit;
  
  public ConstantUnitSrc(Unit unit) { this.unit = unit; }

  @Override public Unit getUnit() { return unit; }
  /**
   * Observers are neither stored nor notified, even when flushInitialEvent is set.
   */
  @Override public void addObserver(IObserver observer, boolean flushInitialEvent) {}
  @Override public void deleteObserver(IObserver observer) {}
}
