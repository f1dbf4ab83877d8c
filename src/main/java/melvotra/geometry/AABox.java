/*
 * Keeps the minimum and maximum corners of an axis-aligned box as six doubles, starting from an
 * inverted infinite state that isEmpty reports as empty. Points widen the box through addPoint,
 * which add(Point3d) also calls, so a subclass overriding addPoint sees every added point.
 * transformEq sends the eight corners through a matrix and keeps the box around their images.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** Axis-aligned bounding box; empty until a point is added. */
public class AABox {
	private double d_minX, d_minY, d_minZ, d_maxX, d_maxY, d_maxZ;

	public AABox() {
		// Infinite minimum and negative infinite maximum make the first addPoint set each bound to
		// that point; for example, adding (1,2,3) gives min = max = (1,2,3).
		d_minX = d_minY = d_minZ = Double.POSITIVE_INFINITY;
		d_maxX = d_maxY = d_maxZ = Double.NEGATIVE_INFINITY;
	}

	public AABox(AABox other) {
		this(other.d_minX, other.d_minY, other.d_minZ, other.d_maxX, other.d_maxY, other.d_maxZ);
	}

	public AABox(Point3d min, Point3d max) {
		this(min.x, min.y, min.z, max.x, max.y, max.z);
	}

	public AABox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		d_minX = minX; d_minY = minY; d_minZ = minZ;
		d_maxX = maxX; d_maxY = maxY; d_maxZ = maxZ;
	}

	public boolean isEmpty() {
		// True while any axis has min above max, as in the infinite start state; a single point
		// gives min equal to max and is not empty.
		return d_minX > d_maxX || d_minY > d_maxY || d_minZ > d_maxZ;
	}

	/** Grows the box to hold the point; every other add goes through here. */
	public void addPoint(double x, double y, double z) {
		d_minX = Math.min(d_minX, x); d_maxX = Math.max(d_maxX, x);
		d_minY = Math.min(d_minY, y); d_maxY = Math.max(d_maxY, y);
		d_minZ = Math.min(d_minZ, z); d_maxZ = Math.max(d_maxZ, z);
	}

	public AABox add(Point3d p) {
		addPoint(p.x, p.y, p.z);
		return this;
	}

	/** Replaces the box by the axis-aligned box around its transformed corners. */
	public void transformEq(Matrix4d m) {
		// An empty box is skipped so that its infinite bounds never go through the matrix.
		if(isEmpty()) {
			return;
		}
		// The two values per axis give the eight corners that the nested loops visit.
		double[] xs = {d_minX, d_maxX}, ys = {d_minY, d_maxY}, zs = {d_minZ, d_maxZ};
		AABox r = new AABox();
		Point3d p = new Point3d();
		for(double x : xs) {
			for(double y : ys) {
				for(double z : zs) {
					p.set(x, y, z);
					m.transform(p);
					r.add(p);
				}
			}
		}
		// The result is built in a separate box first, because the loops still read the old
		// bounds.
		d_minX = r.d_minX; d_minY = r.d_minY; d_minZ = r.d_minZ;
		d_maxX = r.d_maxX; d_maxY = r.d_maxY; d_maxZ = r.d_maxZ;
	}

	public Point3d getMin() {
		return new Point3d(d_minX, d_minY, d_minZ);
	}

	public Point3d getMax() {
		return new Point3d(d_maxX, d_maxY, d_maxZ);
	}

	public double getMinX() { return d_minX; }
	public double getMinY() { return d_minY; }
	public double getMinZ() { return d_minZ; }
	public double getMaxX() { return d_maxX; }
	public double getMaxY() { return d_maxY; }
	public double getMaxZ() { return d_maxZ; }

	@Override
	public String toString() {
		return "AABox[" + getMin() + " - " + getMax() + "]";
	}
}
