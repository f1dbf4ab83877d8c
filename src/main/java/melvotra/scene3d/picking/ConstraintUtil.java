package melvotra.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;

/** Combines snap constraints: the set of points satisfying both, and view conflicts. */
public class ConstraintUtil {

  private static final double TOL = 1e-9;

  /** The two constraints have no common point. */
  public static class NoIntersectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoIntersectionException() {
      super("constraints do not intersect");
    }
  }

  /**
   * True if the constraint cannot be dragged in a view looking along the normal of the view
   * plane: a line pointing straight into the screen.
   */
  public static boolean conflict(PlanarConstraint viewPlane, ISnapConstraint c) {
    if (viewPlane == null || !(c instanceof LineConstraint)) return false;
    return Util3D.cross(viewPlane.plane.getNormal(), Util3D.normalize(((LineConstraint) c).dir)).length() <= TOL;
  }

  /** The constraint satisfying both; null (no constraint) is neutral. */
  public static ISnapConstraint intersect(ISnapConstraint a, ISnapConstraint b)
      throws NoIntersectionException {
    if (a == null) return b;
    if (b == null) return a;
    if (rank(a) > rank(b)) {
      final ISnapConstraint t = a;
      a = b;
      b = t;
    }
    if (a instanceof PointConstraint) {
      final Point3d p = ((PointConstraint) a).p;
      if (!on(b, p)) throw new NoIntersectionException();
      return a;
    }
    if (a instanceof LineConstraint) {
      final LineConstraint la = (LineConstraint) a;
      if (b instanceof LineConstraint) {
        final LineConstraint lb = (LineConstraint) b;
        final double[] t = Inter3D.lineLineProximityT(la.p, la.dir, lb.p, lb.dir, TOL);
        if (t == null) {
          if (!on(lb, la.p)) throw new NoIntersectionException();
          return a;
        }
        final Point3d p = Util3D.linePoint(la.p, la.dir, t[0]);
        if (p.distance(Util3D.linePoint(lb.p, lb.dir, t[1])) > TOL) throw new NoIntersectionException();
        return new PointConstraint(p);
      }
      final PlanarConstraint pb = (PlanarConstraint) b;
      final Point3d p = Inter3D.linePlaneIntersection(la.p, la.dir, pb.plane, TOL);
      if (p != null) return new PointConstraint(p);
      if (!on(pb, la.p)) throw new NoIntersectionException();
      return a;
    }
    final PlanarConstraint pa = (PlanarConstraint) a;
    final PlanarConstraint pb = (PlanarConstraint) b;
    final Vector3d n1 = pa.plane.getNormal();
    final Vector3d n2 = pb.plane.getNormal();
    final Vector3d u = Util3D.cross(n1, n2);
    final double uu = u.lengthSquared();
    if (uu <= TOL * TOL) {
      if (Math.abs(pa.plane.w - pb.plane.w * (n1.dot(n2) < 0 ? -1 : 1)) > TOL) throw new NoIntersectionException();
      return a;
    }
    // the point on both planes n.x = -w nearest the origin
    final Vector3d p = new Vector3d();
    p.scaleAdd(-pa.plane.w, Util3D.cross(n2, u), p);
    p.scaleAdd(-pb.plane.w, Util3D.cross(u, n1), p);
    p.scale(1.0 / uu);
    return new LineConstraint(new Point3d(p), u);
  }

  private static boolean on(ISnapConstraint c, Point3d p) {
    return c.snapPoint(p).distance(p) <= TOL;
  }

  private static int rank(ISnapConstraint c) {
    if (c instanceof PointConstraint) return 0;
    if (c instanceof LineConstraint) return 1;
    return 2;
  }
}
