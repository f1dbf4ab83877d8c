package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.picking.GeomType;
import melvotra.util.TaskProgress;

public interface IIsectCollector {
	/**
	 * Does nothing unless an implementation overrides it.
	 */
	@Deprecated
	default void add(Object owner, Point3d point, GeomType pretype, IPrimitive prim) {
	}

	/**
	 * Accepts a picked non-face primitive.
	 */
	void addNonFace(Object owner, Point3d point, GeomType type);

	/**
	 * Picked face
	 * 
	 * @param owner
	 * @param point
	 * @param polyIx
	 * @param face
	 * @param faceTri supplies the normal
	 */
	void addFace(Object owner, Point3d point, int polyIx, Supplier<IFace> face, Supplier<Vector3d> faceTri);

	void addInfinite(Object owner, Point3d point, GeomType type, IPrimitive prim);

	/**
	 * Returns the progress object for this collector.
	 * 
	 * @return progress
	 */
	TaskProgress getProgress();
}
