package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.Pair;

/**
 * Projects down the line.
 *
 * <pre>
 * |
 * |
 * |-----
 * / \
 * </pre>
 */
public class LineConstraint implements ISnapConstraint {
  /**
   * p and dir are kept by reference, so changing them outside changes the constraint.
   */
  public final Point3d p;
  public final Vector3d dir;

  /** No range limits - essentially intersect the two infinite lines */
  public LineConstraint(Point3d p, Vector3d dir) {
    this.p = p;
    this.dir = dir;
  }

  @Override
  public Pair<Point3d, Point3d> snapRay(Point3d rayP, Vector3d rayDir) {
    // argh, or i could just use this, nx = dir x rayDir
    // and intersect
    final double[] t = Inter3D.lineLineProximityT(rayP, rayDir, p, dir, 1e-9);
    // A failed or NaN proximity solve means there is no usable snap, so null is returned.
    if (t == null || Double.isNaN(t[1]) || Double.isNaN(t[0])) return null;
    else {
      // The closest approach lies behind the ray start. The ray point is clamped to the start, and
      // the line point is recomputed as the nearest point to that start.
      if (t[0] < 0.0) {
        t[0] = 0.0;
        t[1] = Inter3D.nearestTOnLine(p, dir, rayP);
      }
      // The first point is on the ray, the second on the constraint line.
      return new Pair<Point3d, Point3d>(
          Util3D.linePoint(rayP, rayDir, t[0]), Util3D.linePoint(p, dir, t[1]));
    }
  }

  @Override
  public Point3d snapPoint(Point3d p2) {
    return Inter3D.nearestPointOnLine(p, dir, p2);
  }

  @Override
  public ISnapConstraint transform(Matrix4d xf) {
    final Point3d xPt = Util3D.xform(xf, p);
    final Vector3d xDir = Util3D.xform(xf, dir);
    return new LineConstraint(xPt, xDir);
  }
}
