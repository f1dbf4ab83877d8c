/*
 * Camera subclass that View3D detects to cast parallel pick rays instead of perspective ones.
 */
package melvotra.scene3d.nativebuffered;

public class OrthoCamera extends Camera
{
	public OrthoCamera() {}

	protected OrthoCamera(Integer key, long handle)
	{
		super(key, handle);
	}

	@Override
	public Class resolveNativeClass()
	{
		return OrthoCamera.class;
	}
}
