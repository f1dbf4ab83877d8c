/*
 * Snaps drag input onto a plane: a ray goes to where it meets the plane, and a point goes to its
 * projection onto the plane.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.util.Pair;

public class PlanarConstraint implements ISnapConstraint {
  public final Plane3d plane;
  
  public PlanarConstraint(Plane3d plane) {
    this.plane = plane;
  }
  
  @Override
  public Pair<Point3d, Point3d> snapRay(Point3d p, Vector3d ray) {
    final Point3d isect;
    // A null crossing means no snap; otherwise the one crossing point is both the ray point and
    // the snapped point.
    if ((isect = Inter3D.linePlaneIntersection(p, ray, plane, 1e-9)) == null) return null;
    else return new Pair<Point3d, Point3d>(isect, isect);
  }
  
  @Override public Point3d snapPoint(Point3d p2) { return plane.projectOntoPlane(p2); }

  @Override
  public ISnapConstraint transform(Matrix4d xf) {
    return new PlanarConstraint(plane.transformBy(xf));
  }
}
