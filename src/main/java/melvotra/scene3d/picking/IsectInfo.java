package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPrimProps;

/**
 * General intersection information
 */
public class IsectInfo {
  /** The intersected object, to convert to sketch entry add pick surface */
  public final Object obj;

  /**
   * Which kind of geometry the search found.
   */
  public final GeomType searchType;

  /** Intersection point, in local display coordinates (eh, normalized) */
  public final Point3d isectPoint;

  /** Get prim deferred */
  public final Supplier<? extends IPrimitive> getPrim;

  /** Ray-relative distance to the point. Only null if not a pick intersection. */
  public final RayPointProx prox;

  /**
   * Props of the hit primitive, as handed over by the collector.
   */
  public final IPrimProps props;

  public IsectInfo(
      GeomType searchType,
      Object obj,
      Point3d pt,
      Supplier<? extends IPrimitive> getPrim,
      IPrimProps props,
      RayPointProx prox) {
    this.getPrim = getPrim;
    this.searchType = searchType;
    this.obj = obj;
    this.props = props;
    // The point is copied, so later changes to the caller's pt do not move the stored hit. getPrim
    // is stored and not called here.
    this.isectPoint = new Point3d(pt);
    this.prox = prox;
  }

  public String toString() {
    return "Intersection: " + obj + " @ " + isectPoint;
  }
}
