package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.Pair;

/**
 * What to do when something is being dragged - restrict to a plane, line, etc. Could implement a
 * function that takes in the current location along with a bunch of possible search points and
 * returns a list of the possible locations along with some constraint points (e.g. when snapping to
 * existing items, those points that it snapped to - since multiple search points can snap to
 * different items on the same surface)
 */
public interface ISnapConstraint {

  /**
   * The idea here is that this picks on a ray, so should return two points: the nearest point on
   * the ray, and the nearest feature this would snap to (e.g. parallel intersection lines - the
   * point of the second line should always go to the first, do not just use nearest - if you must
   * use closest then just subtract the perpendicular displacement). For surfaces, they should
   * return the same - point on ray to point on surface. For lines, it should always return the same
   * point on the line.
   *
   * <p>Null for an answer means no point (e.g. along a pole - the location cannot be chosen, same
   * thing for parrallel lines, etc.)
   */
  Pair<Point3d, Point3d> snapRay(Point3d pos, Vector3d ray);

  /**
   * Always have a point as well!
   */
  Point3d snapPoint(Point3d p2);

  /**
   * Returns a new constraint in the transformed space. The shown implementations leave this one
   * unchanged.
   */
  ISnapConstraint transform(Matrix4d xf);
}
