package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** Intersection of half-spaces; a point is inside where every plane's distance is negative. */
public class ConvexHull {
	private final Plane3d[] d_planes;

	public ConvexHull(Plane3d... planes) {
		d_planes = planes;
	}

	public Plane3d[] getPlanes() {
		return d_planes;
	}

	public ConvexHull transform(Matrix4d m) {
		Plane3d[] planes = new Plane3d[d_planes.length];
		for(int i = 0; i < planes.length; i++) {
			planes[i] = d_planes[i].transformBy(m);
		}
		return new ConvexHull(planes);
	}

	/** Clips the segment by every plane (tol widens the hull) and tells whether any part remains. */
	public boolean intersectsLineSeg(Point3d a, Point3d b, double tol) {
		double t0 = 0, t1 = 1;
		for(Plane3d pl : d_planes) {
			double da = pl.distance(a) - tol, db = pl.distance(b) - tol;
			if(da > 0 && db > 0) {
				return false;
			} else if(da > 0) {
				t0 = Math.max(t0, da / (da - db));
			} else if(db > 0) {
				t1 = Math.min(t1, da / (da - db));
			}
			if(t0 > t1) {
				return false;
			}
		}
		return true;
	}
}
