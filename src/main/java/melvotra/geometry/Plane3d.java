package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/** The plane x*px + y*py + z*pz + w = 0; (x, y, z) is the unit normal. */
public class Plane3d extends Vector4d {
	private static final long serialVersionUID = 1L;

	public Plane3d(double a, double b, double c, double d) {
		super(a, b, c, d);
	}

	public Plane3d(Vector3d normal, Point3d pointOnPlane) {
		Vector3d n = new Vector3d(normal);
		Util3D.safeNormalize(n, 0.0);
		set(n.x, n.y, n.z, -n.dot(new Vector3d(pointOnPlane)));
	}

	public Vector3d getNormal() {
		return new Vector3d(x, y, z);
	}

	/** Signed distance of the point from the plane (positive on the normal's side). */
	public double distance(Point3d p) {
		return x * p.x + y * p.y + z * p.z + w;
	}

	public Point3d projectOntoPlane(Point3d p) {
		double nn = x * x + y * y + z * z;
		double d = nn == 0 ? 0 : distance(p) / nn;
		return new Point3d(p.x - d * x, p.y - d * y, p.z - d * z);
	}

	/** The plane through the images of this plane's points under the matrix. */
	public Plane3d transformBy(Matrix4d m) {
		Matrix4d inv = new Matrix4d(m);
		inv.invert();
		// row vector times inverse matrix
		double a = x * inv.m00 + y * inv.m10 + z * inv.m20 + w * inv.m30;
		double b = x * inv.m01 + y * inv.m11 + z * inv.m21 + w * inv.m31;
		double c = x * inv.m02 + y * inv.m12 + z * inv.m22 + w * inv.m32;
		double d = x * inv.m03 + y * inv.m13 + z * inv.m23 + w * inv.m33;
		double len = Math.sqrt(a * a + b * b + c * c);
		if(len > 0) {
			a /= len; b /= len; c /= len; d /= len;
		}
		return new Plane3d(a, b, c, d);
	}
}
