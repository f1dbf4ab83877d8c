package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Inter3D {
	/**
	 * Parameters of the closest points of the lines p1 + t0*d1 and p2 + t1*d2, or null when they
	 * are parallel within tol.
	 */
	public static double[] lineLineProximityT(Point3d p1, Vector3d d1, Point3d p2, Vector3d d2, double tol) {
		Vector3d r = Util3D.vector(p2, p1);
		double a = d1.dot(d1), b = d1.dot(d2), c = d2.dot(d2), d = d1.dot(r), e = d2.dot(r);
		double denom = a * c - b * b;
		if(denom <= tol * a * c) {
			return null;
		}
		return new double[] {(b * e - c * d) / denom, (a * e - b * d) / denom};
	}

	/** Like lineLineProximityT for the segments a1-a2 and b1-b2, both parameters clamped to [0, 1]. */
	public static double[] getNearestTLinesegLineSeg(Point3d a1, Point3d a2, Point3d b1, Point3d b2, double tol) {
		Vector3d da = Util3D.vector(a1, a2), db = Util3D.vector(b1, b2);
		double[] t = lineLineProximityT(a1, da, b1, db, tol);
		if(t == null) {
			return null;
		}
		t[0] = clamp01(t[0]);
		t[1] = clamp01(Util3D.tOnLineSeg(b1, b2, Util3D.linePoint(a1, da, t[0])));
		t[0] = clamp01(Util3D.tOnLineSeg(a1, a2, Util3D.linePoint(b1, db, t[1])));
		return t;
	}

	private static double clamp01(double t) {
		return t < 0 ? 0 : t > 1 ? 1 : t;
	}

	public static Point3d nearestPointOnLineSeg(Point3d a, Point3d b, Point3d p) {
		if(a.equals(b)) {
			return new Point3d(a);
		}
		return Util3D.linesegPoint(a, b, clamp01(Util3D.tOnLineSeg(a, b, p)));
	}

	public static double nearestTOnLine(Point3d p, Vector3d dir, Point3d q) {
		return Util3D.vector(p, q).dot(dir) / dir.lengthSquared();
	}

	public static Point3d nearestPointOnLine(Point3d p, Vector3d dir, Point3d q) {
		return Util3D.linePoint(p, dir, nearestTOnLine(p, dir, q));
	}

	/** Intersection of the line p + t*dir with the plane, or null if they are parallel within tol. */
	public static Point3d linePlaneIntersection(Point3d p, Vector3d dir, Plane3d plane, double tol) {
		double denom = plane.getNormal().dot(dir);
		if(Math.abs(denom) <= tol * dir.length()) {
			return null;
		}
		return Util3D.linePoint(p, dir, -plane.distance(p) / denom);
	}
}
