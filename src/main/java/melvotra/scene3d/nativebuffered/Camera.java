package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.io.nativexfer.Native;

public class Camera extends Object3D
{
	static
	{
		nb3dUtil.registerTypes();
	}

	public Camera() {}

	protected Camera(Integer key, long handle)
	{
		super(key, handle);
	}

	@Override
	public Class resolveNativeClass()
	{
		return Camera.class;
	}

	private static enum Methods
	{
		translateWorld,
		getLocation,
		getReference;
	}

	public Point3d getLocation()
	{
		return Native.manager.execGet(Camera.class, this, Methods.getLocation, Point3d.class);
	}

	public Point3d getReference()
	{
		return Native.manager.execGet(Camera.class, this, Methods.getReference, Point3d.class);
	}

	public Vector3d getViewVector()
	{
		Vector3d v = new Vector3d();
		v.sub(getReference(), getLocation());
		return v;
	}

	// The plane through the reference point, facing the camera
	public Plane3d getRefPlane()
	{
		Vector3d n = getViewVector();
		n.normalize();
		return new Plane3d(n, getReference());
	}

	// The plane through the camera location, normal to the view
	public Plane3d getViewPlane()
	{
		Vector3d n = getViewVector();
		n.normalize();
		return new Plane3d(n, getLocation());
	}

	// Moves the camera by v; with moveRef the reference point moves along.
	public void translateWorld(Vector3d v, boolean moveRef)
	{
		Native.manager.execMethod(Camera.class, this, Methods.translateWorld, v, moveRef);
	}
}
