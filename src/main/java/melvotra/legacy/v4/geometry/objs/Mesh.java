package melvotra.legacy.v4.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * Old serialized mesh. readResolve hands back the current Mesh instead.
 */
public class Mesh implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * Point Geometry.
	 */
	public static final byte PT_POINTS = 0;

	/**
	 * Line segment mesh (pairs of vertices represent line segments when rendered normally).
	 */
	public static final byte PT_LINESEGS = 1;

	/**
	 * Triangle mesh. Every 3 adjacent vertices define a triangle when rendered normally.
	 */
	public static final byte PT_TRIANGLES = 2;
	/**
	 * Polygon mesh. Every 4 adjacent vertices define a quad when rendered normally.
	 */
	public static final byte PT_QUADS = 3;

	public byte primtype; //POINTS, LINESEGS, TRIANGLES or QUADS

	public boolean continuous; //If topology is continuous or not

	public Point3d[] vertices;

	public int[] indices; //must be ordered correctly as shown above for TRIANGLES and LINESEGS

	private Object readResolve() throws ObjectStreamException {
		// The continuous flag is not carried over. Only vertices, indices and primtype reach the
		// new mesh.
		return new melvotra.geometry.objs.Mesh(vertices, indices, primtype);
	}
}
