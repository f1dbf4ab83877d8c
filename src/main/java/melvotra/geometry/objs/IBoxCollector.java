package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.CancelledException;
import melvotra.util.Pair;

public interface IBoxCollector {
	
	/**
	 * Adds this primitive to the picking collector
	 */
	@Deprecated
	default void add(Object owner) { }
	
	/**
	 * Called for a picked primitive that is not a face, such as an edge; throwing
	 * CancelledException aborts the box pick.
	 */
	void addNonFace(Object owner) throws CancelledException;
	/**
	 * Adds a face to the picking collector
	 * @param face the face
	 * @param polyIx index of the polygon within the face
	 * @param interSupplier supplies intersection data for the face
	 * @throws CancelledException
	 */
	void addFace(Object face, int polyIx, Supplier<Pair<Point3d, Vector3d>> interSupplier) throws CancelledException;
}
