/*
 * Contract for keeping displays of type T in a scene: batch add, update and remove, scene
 * membership, and one transform matrix.
 */
package melvotra.scene3d;

import java.util.Collection;

import javax.vecmath.Matrix4d;

public interface IDisplayMgr<T> {
	void removeAll();
	
	void addDisplays(Collection<? extends T> displays);
	
	void updateDisplays(Collection<? extends T> displays);

	void removeDisplays(Collection<? extends T> displays);

	void removeFromScene(Collection<? extends T> displays);

	void addToScene(Collection<? extends T> displays);
	
	void setTransform(Matrix4d m);
}
