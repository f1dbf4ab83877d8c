/*
 * An Object3D that is also IDisplayable; both constructors just delegate to Object3D.
 */
package melvotra.scene3d.nativebuffered;

public class ISceneObject extends Object3D implements IDisplayable
{
	public ISceneObject() {}

	protected ISceneObject(Integer key, long handle) { super(key, handle); }
}
