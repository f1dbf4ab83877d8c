/*
 * Holds a shared zero vector, a +Z unit vector and a 4x4 identity matrix as static constants; the
 * private constructor prevents instances.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public final class GeomConstants {
	public static final Vector3d VEC3D_ZERO = new Vector3d(0, 0, 0);
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
	/** shared instance; never modify */
	public static final Matrix4d IDENTITY4d = new Matrix4d(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);

	private GeomConstants() {
	}
}
