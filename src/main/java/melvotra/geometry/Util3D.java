/*
 * Static vector helpers over javax.vecmath that return new objects instead of changing their
 * inputs, except safeNormalize, which scales in place. Points on lines and segments use the
 * parameter t, as p + t*dir or a + t*(b-a). The polygon helpers compute a Newell normal and then a
 * plane through the vertex average, returning null when the normal is too short.
 * getRandomPointInTri draws uniform barycentric weights.
 */
package melvotra.geometry;

import java.util.List;
import java.util.Random;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Util3D {
	public static Point3d xform(Matrix4d m, Point3d p) {
		// Works on a copy, so the caller's point keeps its value.
		Point3d result = new Point3d(p);
		m.transform(result);
		return result;
	}

	/** Transforms a direction (no translation). */
	public static Vector3d xform(Matrix4d m, Vector3d v) {
		Vector3d result = new Vector3d(v);
		m.transform(result);
		return result;
	}

	public static Vector3d negate(Vector3d v) {
		return new Vector3d(-v.x, -v.y, -v.z);
	}

	public static Vector3d vector(Point3d from, Point3d to) {
		return new Vector3d(to.x - from.x, to.y - from.y, to.z - from.z);
	}

	public static Vector3d vectorN(Point3d from, Point3d to) {
		Vector3d v = vector(from, to);
		v.normalize();
		return v;
	}

	public static Vector3d normalize(Vector3d v) {
		Vector3d result = new Vector3d(v);
		result.normalize();
		return result;
	}

	/** Normalizes in place if longer than tol; returns whether it did. */
	public static boolean safeNormalize(Vector3d v, double tol) {
		double len = v.length();
		// The zero test keeps a tol of 0 from dividing by a zero length.
		if(len <= tol || len == 0) {
			return false;
		}
		v.scale(1.0 / len);
		return true;
	}

	public static Vector3d cross(Vector3d a, Vector3d b) {
		Vector3d result = new Vector3d();
		result.cross(a, b);
		return result;
	}

	public static Point3d add(Point3d p, Tuple3d t) {
		return new Point3d(p.x + t.x, p.y + t.y, p.z + t.z);
	}

	public static Point3d sub(Point3d p, Tuple3d t) {
		return new Point3d(p.x - t.x, p.y - t.y, p.z - t.z);
	}

	public static Point3d lerp(Point3d a, Point3d b, double t) {
		return linesegPoint(a, b, t);
	}

	public static Point3d linePoint(Point3d p, Vector3d dir, double t) {
		return new Point3d(p.x + dir.x * t, p.y + dir.y * t, p.z + dir.z * t);
	}

	public static Point3d linesegPoint(Point3d a, Point3d b, double t) {
		return new Point3d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}

	public static double tOnLineSeg(Point3d a, Point3d b, Point3d p) {
		Vector3d ab = vector(a, b);
		// Projects p onto the segment's direction; the result is 0 at a and 1 at b, and it is not
		// clamped, so it can fall outside that range.
		return vector(a, p).dot(ab) / ab.lengthSquared();
	}

	/** Spherical interpolation between the directions of a and b; returns a unit vector. */
	public static Vector3d slerp(Vector3d a, Vector3d b, double t) {
		Vector3d na = normalize(a), nb = normalize(b);
		double omega = na.angle(nb);
		double so = Math.sin(omega);
		Vector3d result = new Vector3d();
		// When the directions are nearly equal or opposite, sin(omega) is near zero, so the code
		// falls back to linear interpolation and then normalizes.
		if(so < 1e-9) {
			result.interpolate(na, nb, t);
		} else {
			// result starts at zero, so these two scaleAdd calls build sin((1-t)ω)/sinω·na +
			// sin(tω)/sinω·nb.
			result.scaleAdd(Math.sin((1 - t) * omega) / so, na, result);
			result.scaleAdd(Math.sin(t * omega) / so, nb, result);
		}
		safeNormalize(result, 0.0);
		return result;
	}

	public static boolean testPerpendicular(Vector3d a, Vector3d b, double tol) {
		// The tolerance applies to the cosine of the angle, because the dot product is scaled by
		// both lengths.
		return Math.abs(a.dot(b)) <= tol * a.length() * b.length();
	}

	/**
	 * Newell normal of a simple polygon, unit length, reversed when ccw is false.
	 * Returns null when its length is not above tol (degenerate polygon).
	 */
	public static Vector3d simplePolygonNormal(List<Point3d> pts, boolean ccw, double tol) {
		Vector3d n = new Vector3d();
		for(int i = 0, s = pts.size(); i < s; i++) {
			Point3d a = pts.get(i), b = pts.get((i + 1) % s);
			// Newell sums over every edge, including the closing edge from the last point back to
			// the first; for the square (0,0,0),(1,0,0),(1,1,0),(0,1,0) the sums give (0,0,2),
			// which normalizes to +Z.
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		if(!safeNormalize(n, tol)) {
			return null;
		}
		if(!ccw) {
			n.negate();
		}
		return n;
	}

	public static Vector3d simplePolygonNormal(List<Point3d> pts, boolean ccw) {
		return simplePolygonNormal(pts, ccw, 0.0);
	}

	/** Plane through the polygon's centroid with its Newell normal, or null if degenerate. */
	public static Plane3d simplePolygonPlane(List<Point3d> pts, boolean ccw, double tol) {
		Vector3d n = simplePolygonNormal(pts, ccw, tol);
		if(n == null) {
			return null;
		}
		// The centroid is the plain average of the vertices, so the plane passes through it with
		// the polygon's normal.
		Point3d c = new Point3d();
		for(Point3d p : pts) {
			c.add(p);
		}
		c.scale(1.0 / pts.size());
		return new Plane3d(n, c);
	}

	/** Uniformly distributed point on the triangle. */
	public static Point3d getRandomPointInTri(Point3d a, Point3d b, Point3d c, Random rand) {
		// The square root on r1 spreads points evenly by area instead of crowding them toward
		// vertex a.
		double r1 = Math.sqrt(rand.nextDouble()), r2 = rand.nextDouble();
		double wa = 1 - r1, wb = r1 * (1 - r2), wc = r1 * r2;
		return new Point3d(wa * a.x + wb * b.x + wc * c.x, wa * a.y + wb * b.y + wc * c.y, wa * a.z + wb * b.z + wc * c.z);
	}
}
