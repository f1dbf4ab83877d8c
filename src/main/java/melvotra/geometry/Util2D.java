/*
 * Linearly interpolates between two 2D points; t = 0 gives a and t = 1 gives b.
 */
package melvotra.geometry;

import javax.vecmath.Point2d;

public class Util2D {
	public static Point2d lerp(Point2d a, Point2d b, double t) {
		return new Point2d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
	}
}
