/*
 * Pins every snap to the fixed point p; transforming gives a new constraint at the moved point.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.Pair;

public class PointConstraint implements ISnapConstraint {
  public final Point3d p;
  
  public PointConstraint(Point3d p) {
    this.p = p;
  }
  
  @Override public Point3d snapPoint(Point3d p2) { return new Point3d(p); }
  
  @Override
  public Pair<Point3d, Point3d> snapRay(Point3d pTmp, Vector3d dir) {
    // The first entry is the ray's point nearest p; the second is p itself, not a copy as in
    // snapPoint.
    final Point3d nearPt = Inter3D.nearestPointOnLine(pTmp, dir, p);
    return new Pair<Point3d, Point3d>(nearPt, p);
  }

  @Override
  public ISnapConstraint transform(Matrix4d xf) {
    return new PointConstraint(Util3D.xform(xf, p));
  }
}
